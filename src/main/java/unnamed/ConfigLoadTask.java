/*
 * Loads the auto-config file on a background thread, then, back on the main thread, tells the
 * reader's current auto-config handler that loading finished. Only the first handler passed to
 * execute is used, and configPath may be null.
 */
package unnamed;

import android.os.AsyncTask;

class ConfigLoadTask extends AsyncTask<AutoConfigHandler, Void, Long> {
    final ShuttleReader shuttleReader;

    final String configPath;

    ConfigLoadTask(ShuttleReader shuttleReader, String configPath) {
        this.shuttleReader = shuttleReader;
        this.configPath = configPath;
    }
    @Override
    protected Long doInBackground(AutoConfigHandler...autoConfigHandlers) {

        Logger2.log("Loading config in background");
        AutoConfigHandler autoConfigHandler = autoConfigHandlers[0];
        autoConfigHandler.setConfigFile(configPath);
        autoConfigHandler.loadConfig(true);

        return null;
    }
    @Override
    protected void onPostExecute(Long result) {

        shuttleReader.autoConfigHandler.onConfigLoaded();

        super.onPostExecute(result);
    }
}
