/**
 * Holds one creature's stored record as a plain set of public, mutable fields with no methods, so
 * any code holding a reference can read or change any value directly and nothing keeps the fields
 * consistent with each other. A new instance has numeric fields at zero and flags false, except
 * isValid, and its moves array is allocated with three entries.
 */
public class PokemonData {

    // Core identification
    public short species;
    public byte nature;
    public byte ability;
    public short heldItem;

    // Pokeball and gender
    public short pokeball;
    public boolean isShiny;
    public byte gender;

    // Friendship and happiness
    public byte friendship;
    public byte happiness;
    public short eggSteps;
    public byte moodLevel;

    // Origin info
    public byte origin;
    public short trainerId;
    public short secretId;
    public byte metLevel;
    public int experience;

    // EVs
    public short hpEv;
    public byte attackEv;
    public byte defenseEv;
    public byte speedEv;
    public byte specialEv;

    // Extended EVs
    public short spAttackEv;
    public short spDefenseEv;

    // IVs
    public short ivPacked;

    // Contest stats
    public byte contestCool;
    public short contestBeauty;
    public short contestCute;
    public short contestSmart;

    // Moves
    public byte[] moves = new byte[3];
    public short pp;
    public short ppUps;

    // Nickname and flags
    public boolean isEgg;
    public boolean isNicknamed;
    public boolean hasPokerus;
    public boolean isFainted;
    public boolean isFatefulEncounter;
    public boolean isAbility2;

    // Battle/stat block
    public byte level;
    public short currentHp;
    public short maxHpStat;
    public short attackStat;
    public byte defenseStat;
    public byte speedStat;
    public byte spAttackStat;
    public byte spDefenseStat;

    // Status
    public short statusCode;

    // Trainer identity
    public int otId;

    // Sleep/ball
    public byte sleepTurns;
    public byte ballFlags;

    // Ribbons and PID
    public byte ribbonFlags;
    public boolean hasRibbonA, hasRibbonB, hasRibbonC, hasRibbonD;
    /**
     * personality and checksum are independent ints here; this class neither computes nor checks
     * one against the other.
     */
    public int personality;
    public int checksum;

    /**
     * Starts true, so every record counts as valid until some caller clears it; nothing in this
     * class sets it false.
     */
    public boolean isValid = true;
}
