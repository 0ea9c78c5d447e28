/**
 * The experience a level range spans: minFactor and maxFactor at level 1, growing by one
 * divisor-th a level.
 */
public class ExpRange {
    public int minFactor;
    public int maxFactor;
    public int divisor;
}
