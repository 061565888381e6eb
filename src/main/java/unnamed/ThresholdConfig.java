package unnamed;

/**
 * Immutable holder of a session's five volume values with no accessors; values are stored without checks.
 */
public final class ThresholdConfig
{
    private final int volumeType;
    private final int audioStream;
    private final int controlType;
    private final int maxVolume;
    private final int currentVolume;

    ThresholdConfig(int volumeType, int audioStream, int controlType, int maxVolume, int currentVolume)
    {
        this.volumeType = volumeType;
        this.audioStream = audioStream;
        this.controlType = controlType;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
    }
}
