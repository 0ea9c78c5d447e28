/*
 * Starts the MIDlet once so that GrowthTable is filled, then checks StatCalculator on hand-built
 * monsters whose four base stats are 50. Within a test, modifiers set for one assertion stay in
 * force for later ones, and the damage checks sample the random term to find its bounds.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * StatCalculator's rules, and the tables GameScreen.loadData reads that they rest on.
 */
public class StatCalculatorTest extends Phone {

    @BeforeClass
    public static void loadTables() throws Exception {
        start();
    }

    private static BattlePokemon monster() {
        final BattlePokemon p = new BattlePokemon();
        p.baseAttack = p.baseDefense = p.baseSpAttack = p.baseSpDefense = 50;
        return p;
    }

    @Test
    public void loadDataReadsTheFourTables() {
        assertEquals(5, GrowthTable.byteTable.length);
        assertEquals(3, GrowthTable.byteTable[2][0]);
        assertEquals(12, GrowthTable.ids.length);
        assertEquals(2, GrowthTable.jaggedTable.length);
        assertArrayEquals(new short[] { 1, 2, 3, 4 }, GrowthTable.jaggedTable[0]);
        assertArrayEquals("padding is skipped", new short[] { 5, 6, 7 }, GrowthTable.jaggedTable[1]);
        // 60 rows of six gains; updateStats reads the row at levelIndex.
        assertEquals("a row per level 1 to 60", 60, GrowthTable.gains.length);
        assertEquals(6, GrowthTable.gains[59].length);
    }

    @Test
    public void statsScaleByPercentagePointsWithinTheirBounds() {
        final BattlePokemon p = monster();
        p.stageModifiers[0] = 10;
        p.bonusModifiers[0] = 5;
        p.statBonuses[0] = 5;
        assertEquals(60, StatCalculator.calcAttack(p));
        // A stage of -200 percent drives attack below zero, and it is held at 1; defense at -100
        // percent is held at 1 too.
        p.stageModifiers[0] = -200;
        assertEquals(1, StatCalculator.calcAttack(p));
        p.stageModifiers[1] = -100;
        assertEquals(1, StatCalculator.calcDefense(p));
        p.stageModifiers[2] = 20;
        p.bonusModifiers[2] = 5;
        // Twenty percent on 50 gives 60, then the bonus of 5 is added unscaled, for 65.
        assertEquals("the bonus joins after scaling", 65, StatCalculator.calcSpAttack(p));
        p.baseSpAttack = 5000;
        assertEquals(999, StatCalculator.calcSpAttack(p));
        p.bonusModifiers[3] = -100;
        // A bonus of -100 takes spDefense below zero, and it stops at 0 rather than 1.
        assertEquals(0, StatCalculator.calcSpDefense(p));
        // Accuracy 95 plus 10 stops at 99, evasion 10 minus 20 at 0, and speed 90 raised by 20
        // percent at 100.
        p.accuracy = 95;
        p.statBonuses[4] = 10;
        assertEquals(99, StatCalculator.calcAccuracy(p));
        p.evasion = 10;
        p.bonusModifiers[7] = -20;
        assertEquals(0, StatCalculator.calcEvasion(p));
        p.speed = 90;
        p.stageModifiers[6] = 20;
        assertEquals(100, StatCalculator.calcSpeed(p));
        p.critRate = 5;
        p.bonusModifiers[9] = 3;
        assertEquals(8, StatCalculator.calcCritRate(p));
        p.maxHp = 10;
        p.statBonuses[8] = -20;
        assertEquals(0, StatCalculator.calcMaxHp(p));
        p.attack = 80;
        // scaledStat takes a percentage of attack: 80 * 50 / 100 = 40.
        assertEquals(40, StatCalculator.scaledStat(p, 50));
        assertEquals(100, StatCalculator.calcModifiedStat(95, 3, p));
    }

    @Test
    public void experienceByLevel() {
        assertEquals(10, StatCalculator.expForLevel(1));
        assertEquals(10, StatCalculator.expForLevel(2));
        assertEquals(60, StatCalculator.expForLevel(4));
        assertEquals(-1, StatCalculator.expForLevel(0));
        assertEquals(-1, StatCalculator.expForLevel(61));
        final ExpRange range = new ExpRange();
        range.minFactor = 100;
        range.maxFactor = 300;
        range.divisor = 10;
        // With divisor 10, level 11 doubles level 1: min 100 becomes 200, and max 300 times 2 is
        // 600.
        assertEquals(100, StatCalculator.minExpAt(1, range));
        assertEquals(200, StatCalculator.minExpAt(11, range));
        assertEquals(600, StatCalculator.maxExpAt(11, range));
        // A zero divisor throws ArithmeticException from integer division.
        range.divisor = 0;
        try {
            StatCalculator.minExpAt(1, range);
            fail();
        }
        catch (ArithmeticException e) {}
    }

    @Test
    public void damageHasItsFloorAndARandomTermOfTwoEitherWay() {
        final Pokemon a = monster();
        final Pokemon d = monster();
        a.spAttack = 50;
        d.spDefense = 30;
        int low = 99, high = 0;
        // Five hundred samples bring out both ends of the random term, 24 minus or plus 2.
        for (int i = 0; i < 500; ++i) {
            final int dmg = StatCalculator.calcDamage(a, d, 1, 20, false);
            low = Math.min(low, dmg);
            high = Math.max(high, dmg);
        }
        assertEquals(22, low);
        assertEquals(26, high);
        // A critical hit centres on 36, half again 24, with the same spread.
        final int crit = StatCalculator.calcDamage(a, d, 1, 20, true);
        assertTrue(crit >= 34 && crit <= 38);
        // With spDefense 80 above spAttack 50, damage drops to the floor of 5, which the boost and
        // level variants share.
        d.spDefense = 80;
        assertEquals(5, StatCalculator.calcDamage(a, d, 1, 20, false));
        assertEquals(5, StatCalculator.calcDamageWithBoost(a, d, 1, 20, 2, false));
        assertEquals(5, StatCalculator.calcDamageWithLevel(a, d, 1, 20, 5, 3, false));
        a.spDefense = 10;
        assertEquals("spread damage stays 1 unless the attacker's spDefense is higher", 1, StatCalculator.calcSpreadDamage(a, d, 1, 20, 1, false));
        a.spDefense = 100;
        assertTrue(StatCalculator.calcSpreadDamage(a, d, 1, 20, 1, false) >= 5);
        try {
            // The third argument is a divisor, so 0 throws ArithmeticException.
            StatCalculator.calcDamage(a, d, 0, 20, false);
            fail();
        }
        catch (ArithmeticException e) {}
        final Move m = new Move();
        m.power = 80;
        final BattlePokemon target = monster();
        target.spDefense = 30;
        final int move = StatCalculator.calcMoveDamage(target, m, false);
        assertTrue("no level divisor: 50 * 100 * 10 / 1000", move >= 48 && move <= 52);
        final Movement quick = new Movement();
        quick.spDefense = 30;
        m.bonusBase = 20;
        // bonusBase 20 lifts the centre to 60, against 50 above, with the same spread of 2 either
        // way.
        final int q = StatCalculator.calcMoveDamageQuick(quick, m, false);
        assertTrue(q >= 58 && q <= 62);
    }

    @Test
    public void stagesRiseAndFallTogether() {
        final BattlePokemon p = monster();
        p.spAttackStage = 10;
        p.attackStage = 10;
        // Raising by 2 adds 2 to spAttackStage but takes attackStage from 10 to 20, copies both
        // into the battle values and counts one raise; lowering by 2 restores all three.
        StatCalculator.raiseAttackStages(p, 2);
        assertEquals(12, p.spAttackStage);
        assertEquals(20, p.attackStage);
        assertEquals(20, p.attackBattle);
        assertEquals(12, p.spAttackBattle);
        assertEquals(1, p.attackStageCount);
        StatCalculator.lowerAttackStages(p, 2);
        assertEquals(10, p.spAttackStage);
        assertEquals(10, p.attackStage);
        assertEquals(0, p.attackStageCount);
        // Raising defense by 3 from 0 gives spDefenseStage 3 and defenseStage 9; after lowering,
        // defenseStage is 0 while defenseBattle reads 1.
        StatCalculator.raiseDefenseStages(p, 3);
        assertEquals(3, p.spDefenseStage);
        assertEquals(9, p.defenseStage);
        assertEquals(1, p.defenseStageCount);
        StatCalculator.lowerDefenseStages(p, 3);
        assertEquals(0, p.defenseStage);
        assertEquals(1, p.defenseBattle);
        assertEquals(0, p.defenseStageCount);
    }

    @Test
    public void growthAddsOnEachCallOrRebuilds() {
        final Movement m = new Movement();
        m.baseAttack = 100;
        m.baseSpAttack = 10;
        m.growthSteps = 2;
        // The two fast calls build on each other: attack and its snapshot reach 160, spAttack 26
        // and spDefense 4.
        StatCalculator.applyGrowthFast(m);
        StatCalculator.applyGrowthFast(m);
        assertEquals(160, m.attack);
        assertEquals(160, m.attackSnapshot);
        assertEquals("spAttack's base accumulates", 26, m.spAttack);
        assertEquals(4, m.spDefense);
        // The slow form rebuilds attack from its base, to 140, while spAttack and spDefense keep
        // rising, to 32 and 8.
        StatCalculator.applyGrowthSlow(m);
        assertEquals(140, m.attack);
        assertEquals(32, m.spAttack);
        assertEquals(8, m.spDefense);
    }

    @Test
    public void updateStatsAddsTheLevelsGainsFromInfo4() {
        final BattlePokemon p = monster();
        p.levelIndex = 3;
        final short[] gain = GrowthTable.gains[3];
        // Row levelIndex of gains is applied: entries 0, 1 and 3 add to the 50s of attack, defense
        // and spDefense, entries 4 and 5 become base accuracy and evasion, and attack is
        // recomputed into its snapshot.
        StatCalculator.updateStats(p);
        assertEquals(50 + gain[0], p.baseAttack);
        assertEquals(StatCalculator.calcAttack(p), p.attack);
        assertEquals(50 + gain[1], p.baseDefense);
        assertEquals(p.defense, p.defenseSnapshot);
        assertEquals(p.attack, p.attackSnapshot);
        assertEquals(50 + gain[3], p.spDefense);
        assertEquals(gain[4], p.baseAccuracy);
        assertEquals(gain[5], p.baseEvasion);
    }
}
