/**
 * A skill: its power and the bonuses its damage is scaled by.
 */
public class Move {
    public int power;
    public int typeBonus;
    public int bonusBase;
    public int bonusFactor;
}
