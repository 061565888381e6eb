package unnamed;

/**
 * Immutable holder of five ints with no accessors; values are stored without checks.
 */
public final class ThresholdConfig
{
    private final int kWhite;
    private final int kBlack;
    private final int kGreen;
    private final int kRed;
    private final int kMaxScaled;

    ThresholdConfig(int kWhite, int kBlack, int kGreen, int kRed, int kMaxScaled)
    {
        this.kWhite = kWhite;
        this.kBlack = kBlack;
        this.kGreen = kGreen;
        this.kRed = kRed;
        this.kMaxScaled = kMaxScaled;
    }
}
