/**
 * A monster that grows by a number of steps at once.
 */
public class Movement extends BattlePokemon {
    public int growthSteps;
}
