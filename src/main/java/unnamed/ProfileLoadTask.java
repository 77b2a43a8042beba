package unnamed;

import android.os.AsyncTask;

class ProfileLoadTask extends AsyncTask<AutoConfigHandler, Void, Long> {

    final ShuttleReader shuttleReader;
    ProfileLoadTask(ShuttleReader shuttleReader) {
        this.shuttleReader = shuttleReader;
    }
    @Override
    protected Long doInBackground(AutoConfigHandler...autoConfigHandlers) {

        // There is no handler when auto-config was never started, so the load is skipped.
        if (autoConfigHandlers[0] == null) return null;

        try {
            Logger2.log("Loading profile in background");
            autoConfigHandlers[0].connectWithProfile(shuttleReader.profile);
            // Compat mode is set only when the connect call returns normally. onConnected then stores
            // it as compatibility 2.
            shuttleReader.useCompatMode = true;
        } catch (Exception e) {
            // failures while loading the profile are ignored
        }
        return null;
    }
}
