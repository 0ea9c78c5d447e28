/**
 * A monster that grows by level (levelIndex is its row of GrowthTable.gains) and whose attack
 * and defense stages are raised and lowered in battle.
 */
public class BattlePokemon extends Pokemon {
    public int levelIndex;
    public int defense;
    public int baseAccuracy;
    public int baseEvasion;
    public int attackSnapshot;
    public int defenseSnapshot;
    public int attackStage;
    public int attackBattle;
    public int attackStageCount;
    public int spAttackStage;
    public int spAttackBattle;
    public int defenseStage;
    public int defenseBattle;
    public int defenseStageCount;
    public int spDefenseStage;
    public int spDefenseBattle;
}
