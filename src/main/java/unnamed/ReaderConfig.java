/*
 * Mutable set of numeric, text and per-model support settings with fixed defaults, copied field by
 * field into a new instance, into a ConfigData or out of one. The support array holds one entry
 * per DeviceModel constant and is translated position by position between SupportLevel and
 * DeviceSupport values by the two private converters. A static check fails class initialization
 * unless DeviceModel and ReaderFamily, and SupportLevel and DeviceSupport, have equal constant
 * counts, which keeps those position-by-position copies aligned. The support getter and setter
 * both clone, so an instance does not share its array with callers.
 */
package unnamed;

/**
 * Device specific configuration, convertible to and from ConfigData.
 */

public class ReaderConfig implements Cloneable {
    /**
     * Defaults are 48000 here and for outputRate, 10 retries, 9600 for baudRate and 200 for
     * timeoutMs; fields with no initializer, such as level through release, start at 0 or 0.0.
     */
    private int sampleRate = 48000;
    private int channels = 0;
    private int volume = 0;
    private short flags = 0;
    private int outputRate = 48000;

    private short mode = 0;
    private int offset = 0;
    private short level;
    private short limit;
    private short pitch;
    private short tone;
    private short delay;
    private short threshold;
    private double ratio;
    private short attack;
    private short release;
    private short retries = 10;

    private int baudRate = 9600;

    /**
     * The default is the character '0', byte value 48, not zero.
     */
    private byte tag = '0';
    private String label = "";

    /**
     * Sized by the DeviceModel count; every entry starts null.
     */
    private SupportLevel readerSupport[] = new SupportLevel[ DeviceModel.values().length ];

    private short minimum = 0;
    /**
     * Stored value only; getTimeoutMs replaces it with 600 whenever fastMode is 1.
     */
    private short timeoutMs = 200;
    private short fastMode = 0;
    private short extra = 0;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getVolume() {
        return volume;
    }

    public short getFlags() {
        return flags;
    }

    public int getOutputRate() {
        return outputRate;
    }

    public short getMode() {
        return mode;
    }

    public int getOffset() {
        return offset;
    }

    public short getLevel() {
        return level;
    }

    public short getLimit() {
        return limit;
    }

    public short getPitch() {
        return pitch;
    }

    public short getTone() {
        return tone;
    }

    public short getDelay() {
        return delay;
    }

    public short getThreshold() {
        return threshold;
    }

    public double getRatio() {
        return ratio;
    }

    public short getAttack() {
        return attack;
    }

    public short getRelease() {
        return release;
    }

    public short getRetries() {
        return retries;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public byte getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns a clone, so writes into the result leave this instance unchanged.
     */
    public SupportLevel[] getReaderSupport() {
        return readerSupport.clone();
    }

    public short getMinimum() {
        return minimum;
    }

    public short getTimeoutMs() {
        // With fastMode 1 and timeoutMs 200 this returns 600; with fastMode 0 or 2 it returns 200.
        if( fastMode == 1 )
            return 600;
        return timeoutMs;
    }

    public short getFastMode() {
        return fastMode;
    }

    public short getExtra() {
        return extra;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setOutputRate(int outputRate) {
        this.outputRate = outputRate;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void setLimit(short limit) {
        this.limit = limit;
    }

    public void setPitch(short pitch) {
        this.pitch = pitch;
    }

    public void setTone(short tone) {
        this.tone = tone;
    }

    public void setDelay(short delay) {
        this.delay = delay;
    }

    public void setThreshold(short threshold) {
        this.threshold = threshold;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setAttack(short attack) {
        this.attack = attack;
    }

    public void setRelease(short release) {
        this.release = release;
    }

    public void setRetries(short retries) {
        this.retries = retries;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores a clone, so later writes to the caller's array do not reach this instance; a null
     * argument throws NullPointerException.
     */
    public void setReaderSupport(SupportLevel[] support) {
        readerSupport = support.clone();
    }

    public void setMinimum(short minimum) {
        this.minimum = minimum;
    }

    public void setTimeoutMs(short timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setFastMode(short fastMode) {
        this.fastMode = fastMode;
    }

    public void setExtra(short extra) {
        this.extra = extra;
    }

    /**
     * Builds the copy through getters and setters; because timeoutMs is read via getTimeoutMs, a
     * source with fastMode 1 and timeoutMs 200 yields a copy storing 600. The support array is
     * cloned by both the getter and the setter, so the copy owns its own array.
     */
    public ReaderConfig copy() {
        ReaderConfig cfg = new ReaderConfig();

        cfg.setSampleRate(this.getSampleRate());
        cfg.setChannels(this.getChannels());
        cfg.setVolume(this.getVolume());
        cfg.setFlags(this.getFlags());
        cfg.setOutputRate(this.getOutputRate());

        cfg.setMode(this.getMode());
        cfg.setOffset(this.getOffset());
        cfg.setLevel(this.getLevel());
        cfg.setLimit(this.getLimit());
        cfg.setPitch(this.getPitch());
        cfg.setTone(this.getTone());
        cfg.setDelay(this.getDelay());
        cfg.setThreshold(this.getThreshold());
        cfg.setRatio(this.getRatio());
        cfg.setAttack(this.getAttack());
        cfg.setRelease(this.getRelease());
        cfg.setRetries(this.getRetries());

        cfg.setBaudRate(this.getBaudRate());
        cfg.setTag(this.getTag());
        cfg.setLabel(this.getLabel());
        cfg.setReaderSupport(this.getReaderSupport());

        cfg.setMinimum(this.getMinimum());
        cfg.setTimeoutMs(this.getTimeoutMs());
        cfg.setFastMode(this.getFastMode());
        cfg.setExtra(this.getExtra());

        return cfg;
    }

    /**
     * Reads each ConfigData value into a new instance; only the support array is converted rather
     * than copied directly.
     */
    public static ReaderConfig fromConfigData(ConfigData configData) {
        ReaderConfig cfg = new ReaderConfig();

        cfg.setSampleRate(configData.getSampleRate());
        cfg.setChannels(configData.getChannels());
        cfg.setVolume(configData.getVolume());
        cfg.setFlags(configData.getFlags());
        cfg.setOutputRate(configData.getOutputRate());

        cfg.setMode(configData.getMode());
        cfg.setOffset(configData.getOffset());
        cfg.setLevel(configData.getLevel());
        cfg.setLimit(configData.getLimit());
        cfg.setPitch(configData.getPitch());
        cfg.setTone(configData.getTone());
        cfg.setDelay(configData.getDelay());
        cfg.setThreshold(configData.getThreshold());
        cfg.setRatio(configData.getRatio());
        cfg.setAttack(configData.getAttack());
        cfg.setRelease(configData.getRelease());
        cfg.setRetries(configData.getRetries());

        cfg.setBaudRate(configData.getBaudRate());
        cfg.setTag(configData.getTag());
        cfg.setLabel(configData.getLabel());
        cfg.setReaderSupport(convertReaderSupport(configData));

        cfg.setMinimum(configData.getMinimum());
        cfg.setTimeoutMs(configData.getTimeoutMs());
        cfg.setFastMode(configData.getFastMode());
        cfg.setExtra(configData.getExtra());

        return cfg;
    }

    /**
     * Mirror of fromConfigData; timeoutMs again goes through getTimeoutMs, so fastMode 1 writes
     * 600 into the ConfigData whatever timeoutMs holds.
     */
    public ConfigData toConfigData() {
        ConfigData obj = new ConfigData();
        obj.setSampleRate(this.getSampleRate());
        obj.setChannels(this.getChannels());
        obj.setVolume(this.getVolume());
        obj.setFlags(this.getFlags());
        obj.setOutputRate(this.getOutputRate());

        obj.setMode(this.getMode());
        obj.setOffset(this.getOffset());
        obj.setLevel(this.getLevel());
        obj.setLimit(this.getLimit());
        obj.setPitch(this.getPitch());
        obj.setTone(this.getTone());
        obj.setDelay(this.getDelay());
        obj.setThreshold(this.getThreshold());
        obj.setRatio(this.getRatio());
        obj.setAttack(this.getAttack());
        obj.setRelease(this.getRelease());
        obj.setRetries(this.getRetries());

        obj.setBaudRate(this.getBaudRate());
        obj.setTag(this.getTag());
        obj.setLabel(this.getLabel());
        obj.setReaderSupport(convertSupportLevels(this));

        obj.setMinimum(this.getMinimum());
        obj.setTimeoutMs(this.getTimeoutMs());
        obj.setFastMode(this.getFastMode());
        obj.setExtra(this.getExtra());

        return obj;
    }

    /**
     * Maps each ConfigData support entry to the SupportLevel constant of the same name, keeping
     * the same index.
     */
    private static SupportLevel[] convertReaderSupport(ConfigData configData) {
        SupportLevel[] supportLevels = new SupportLevel[DeviceModel.values().length];
        // The source array may not be longer than the DeviceModel count or the write throws
        // ArrayIndexOutOfBoundsException; if it is shorter, trailing entries stay null.
        for (int i = 0; i < configData.getReaderSupport().length; i++) {
            if (configData.getReaderSupport()[i] != null) {
                // There is no default case, so a constant outside these three leaves the entry
                // null.
                switch (configData.getReaderSupport()[i]) {
                    case UNSUPPORTED:
                        supportLevels[i] = SupportLevel.UNSUPPORTED;
                        break;
                    case SUPPORTED:
                        supportLevels[i] = SupportLevel.SUPPORTED;
                        break;
                    case MAYBE_SUPPORTED:
                        supportLevels[i] = SupportLevel.MAYBE_SUPPORTED;
                        break;
                }
            } else {
                supportLevels[i] = null;
            }
        }
        return supportLevels;
    }

    /**
     * Reverse mapping from SupportLevel to the DeviceSupport constant of the same name; the result
     * is sized by the ReaderFamily count, which the static check keeps equal to the DeviceModel
     * count that sizes readerSupport.
     */
    private static DeviceSupport[] convertSupportLevels(ReaderConfig readerConfig) {
        DeviceSupport[] deviceSupport = new DeviceSupport[ReaderFamily.values().length];
        for (int i = 0; i < readerConfig.getReaderSupport().length; i++) {
            if (readerConfig.getReaderSupport()[i] != null) {
                // Null entries and constants outside the three cases leave null in the result.
                switch (readerConfig.getReaderSupport()[i]) {
                    case UNSUPPORTED:
                        deviceSupport[i] = DeviceSupport.UNSUPPORTED;
                        break;
                    case SUPPORTED:
                        deviceSupport[i] = DeviceSupport.SUPPORTED;
                        break;
                    case MAYBE_SUPPORTED:
                        deviceSupport[i] = DeviceSupport.MAYBE_SUPPORTED;
                        break;
                }
            } else {
                deviceSupport[i] = null;
            }
        }
        return deviceSupport;
    }

    static {
        // Runs once at class initialization; a mismatch throws here, so no instance can be
        // created, and the converters can rely on matching array sizes and enum counts.
        if (DeviceModel.values().length != ReaderFamily.values().length) {
            throw new RuntimeException("ReaderType definition inconsistent");
        }
        if (SupportLevel.values().length != DeviceSupport.values().length) {
            throw new RuntimeException("SupportStatus definition inconsistent");
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy, so the result has its own support array, no
        // CloneNotSupportedException arises, and the fastMode timeout substitution applies.
        return this.copy();
    }

}
