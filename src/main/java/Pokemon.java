/**
 * A monster as StatCalculator reads it. The modifier arrays hold percentage points for the
 * first four stats and plain points for the rest.
 */
public class Pokemon {
    public int speciesId;
    public int level;
    public int baseAttack;
    public int baseDefense;
    public int baseSpAttack;
    public int baseSpDefense;
    public int accuracy;
    public int evasion;
    public int speed;
    public int critRate;
    public int maxHp;
    public int attack;
    public int spAttack;
    public int spDefense;
    public int[] stageModifiers = new int[8];
    public int[] bonusModifiers = new int[10];
    public int[] statBonuses = new int[9];
    /**
     * Indices into World's skills.
     */
    public int[] skills;
}
