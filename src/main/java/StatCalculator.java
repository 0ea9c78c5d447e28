/**
 * Static helpers that turn base values plus the stageModifiers, bonusModifiers and statBonuses
 * arrays into clamped effective stats, roll damage, compute experience thresholds and apply
 * level-up growth. Damage methods share one shape: a stat difference scaled by percentages,
 * multiplied by 15 instead of 10 on a crit, divided, shifted by a random term and floored at 5.
 */
public class StatCalculator {
	
	/**
	 * With baseAttack 50 and the three index-0 modifiers summing to 20, 50*120/100 gives 60;
	 * integer division truncates, and the floor keeps attack at least 1 even when modifiers go
	 * negative.
	 */
	public static int calcAttack (Pokemon p) {
		return Math.max(1, p.baseAttack*(100+p.stageModifiers[0]+p.bonusModifiers[0]+p.statBonuses[0])/100); 
	}

	public static int calcDefense (Pokemon p) {
		return Math.max(1, p.baseDefense*(100+p.stageModifiers[1]+p.bonusModifiers[1]+p.statBonuses[1])/100); 
	}

	public static int calcSpAttack (Pokemon p) {
		// Here the index-2 bonusModifiers entry is a flat amount added after the percentage: base
		// 80, modifiers 10, bonus 5 gives 88+5 = 93, held within 0..999.
		return Math.min(999, Math.max(p.baseSpAttack*(100+p.stageModifiers[2]+p.statBonuses[2])/100 + p.bonusModifiers[2], 0));		
	}

	public static int calcSpDefense (Pokemon p) {
		return Math.min(999, Math.max(p.baseSpDefense*(100+p.stageModifiers[3]+p.statBonuses[3])/100 + p.bonusModifiers[3], 0));	
	}

	public static int calcAccuracy (Pokemon p) {
		return Math.min(99, Math.max(p.accuracy+p.bonusModifiers[6]+p.stageModifiers[4]+p.statBonuses[4], 0));	
	}

	public static int calcEvasion (Pokemon p) {
		return Math.min(99, Math.max(p.evasion+p.bonusModifiers[7]+p.stageModifiers[5]+p.statBonuses[5], 0));	
	}

	public static int calcSpeed (Pokemon p) {
		return Math.min(100, Math.max(p.speed+p.bonusModifiers[8]+p.stageModifiers[6]+p.statBonuses[6], 0));	
	}
	
	public static int calcCritRate (Pokemon p) {
		return Math.min(100, Math.max(p.critRate+p.bonusModifiers[9]+p.stageModifiers[7]+p.statBonuses[7], 0));
	}

	public static int calcMaxHp (Pokemon p) {
		return Math.max(p.maxHp+p.statBonuses[8], 0);
	}
	
	/**
	 * Returns -1 outside 1..60; otherwise starts at 10 and adds i*10 for i from 2 to level-1, so
	 * levels 1 and 2 give 10 and level 4 gives 10+20+30 = 60.
	 */
	public static int expForLevel (int level) {
		if (level > 60 || level < 1)
			return -1;
		int exp = 10;
		for (int i = 2; i < level; i++) {
			exp += (i*10);
		}
		return exp;
	}

	public static int scaledStat (Pokemon p, int percentage) {
		return p.attack*percentage/100;
	}

	// full damage calculation
	public static int calcDamage(Pokemon attacker, Pokemon defender, int level, int attPower, boolean crit) {
		// Difference 40, defender index-5 bonus 0, attPower 20, level 2, no crit: 40*120*10/2000 =
		// 24, then the random offset is added and the result is raised to 5 if lower.
		return Math.max((attacker.spAttack - defender.spDefense) * (100 - defender.bonusModifiers[5] + attPower) * (crit?15:10) / (1000*level) + Rng.nextInt(5) - 2, 5);
	}
	
	public static int calcDamageWithBoost(Pokemon attacker, Pokemon defender, int level, int attPower, int boost, boolean crit) {
		return Math.max((attacker.spAttack - defender.spDefense) * (100 + attacker.bonusModifiers[4] + attPower * boost) * (crit?15:10) / (1000*level) + Rng.nextInt(5) - 2, 5);
	}

	public static int calcSpreadDamage(Pokemon attacker, Pokemon defender, int level, int attPower, int boost, boolean crit) {
		int dmg = 1;
		if (attacker.spDefense > defender.spDefense) {
			dmg = Math.max((attacker.spDefense + defender.spDefense) * (100 + attacker.bonusModifiers[4] + attPower * boost) * (crit?15:10) / (3000*level) + Rng.nextInt(5) - 2, 5);
		}
		return dmg;
	}

	public static int calcDamageWithLevel(Pokemon attacker, Pokemon defender, int level, int power, int attackerLevel, int defenderLevel, boolean crit) {
		return Math.max((attacker.spAttack - defender.spDefense) * (100 + attacker.bonusModifiers[4] + (attackerLevel - defenderLevel) * power) * (crit?15:10) / (3000*level) + Rng.nextInt(5) - 2, 5);
	}

	public static int calcModifiedStat(int baseStat, int modifier, Pokemon defender) {
		return Math.min(100, Math.max(baseStat +modifier*3+defender.stageModifiers[7], 0)); 
	}
	
	/**
	 * Each base is raised from the GrowthTable row at levelIndex before its calc method runs,
	 * because those methods read the base; the snapshots copy attack and defense only after both
	 * are refreshed.
	 */
	public static void updateStats(BattlePokemon p) {
		p.baseAttack += GrowthTable.gains[p.levelIndex][0];
		p.attack = calcAttack(p);
		p.baseDefense += GrowthTable.gains[p.levelIndex][1];
		p.defense = calcDefense(p);
		p.baseSpAttack += GrowthTable.gains[p.levelIndex][2];
		p.spAttack = calcSpAttack(p);
		p.baseSpDefense += GrowthTable.gains[p.levelIndex][3];
		p.spDefense = calcSpDefense(p);
		p.baseAccuracy += GrowthTable.gains[p.levelIndex][4];
		p.baseEvasion += GrowthTable.gains[p.levelIndex][5];
		p.attackSnapshot = p.attack;
		p.defenseSnapshot = p.defense;
	}
	
	/**
	 * The special-attack stage moves by stages and the attack stage by five times that, yet
	 * attackStageCount rises by one per call, so stages 2 adds 2, 10 and 1.
	 */
	public static void raiseAttackStages(BattlePokemon p, int stages) {
		p.spAttackStage += stages;
		p.spAttackBattle = Math.min(999, Math.max(p.spAttackStage*(100+p.stageModifiers[2]+p.statBonuses[2])/100 + p.bonusModifiers[2], 0));
		p.attackStage += 5*stages;
		p.attackBattle = Math.max(1, p.attackStage*(100+p.stageModifiers[0]+p.bonusModifiers[0]+p.statBonuses[0])/100);
		p.attackStageCount++;
	}

	public static void raiseDefenseStages(BattlePokemon p, int stages) {
		p.spDefenseStage += stages;
		p.spDefenseBattle = Math.min(999, Math.max(p.spDefenseStage*(100+p.stageModifiers[3]+p.statBonuses[3])/100 + p.bonusModifiers[3], 0));	
		p.defenseStage += 3*stages;
		p.defenseBattle = Math.max(1, p.defenseStage*(100+p.stageModifiers[1]+p.bonusModifiers[1]+p.statBonuses[1])/100); 
		p.defenseStageCount++;
	}

	public static void lowerAttackStages (BattlePokemon p, int stages) {
		p.spAttackStage -= stages;
		p.spAttackBattle = Math.min(999, Math.max(p.spAttackStage*(100+p.stageModifiers[2]+p.statBonuses[2])/100 + p.bonusModifiers[2], 0));		
		p.attackStage -= 5*stages;
		p.attackBattle = Math.max(1, p.attackStage*(100+p.stageModifiers[0]+p.bonusModifiers[0]+p.statBonuses[0])/100); 
		p.attackStageCount--;
	}
	
	public static void lowerDefenseStages (BattlePokemon p, int stages) {
		p.spDefenseStage -= stages;
		p.spDefenseBattle = Math.min(999, Math.max(p.spDefenseStage*(100+p.stageModifiers[3]+p.statBonuses[3])/100 + p.bonusModifiers[3], 0));	
		p.defenseStage -= 3*stages;
		p.defenseBattle = Math.max(1, p.defenseStage*(100+p.stageModifiers[1]+p.bonusModifiers[1]+p.statBonuses[1])/100); 
		p.defenseStageCount--;
	}
	
	/**
	 * Level 1 returns minFactor itself; minFactor 100, divisor 10, level 6 gives 100*15/10 = 150.
	 */
	public static int minExpAt(int level, ExpRange meta) {
		return Math.max(meta.minFactor * (meta.divisor + level -1) / meta.divisor, 0);
	}

	public static int maxExpAt(int level, ExpRange meta) {
		return Math.max(meta.maxFactor * (meta.divisor + level -1) / meta.divisor, 0);
	}
	
	/**
	 * attack is rebuilt from an unchanged baseAttack, so repeated calls don't stack it, but
	 * spAttack and spDefense grow their bases with +=, so each call raises them again.
	 */
	public static void applyGrowthFast(Movement m) {
		m.attackSnapshot = m.attack = m.baseAttack + m.growthSteps * 30;
		m.spAttack = m.baseSpAttack += m.growthSteps * 4;
		m.spDefense = m.baseSpDefense += m.growthSteps;		
	}
	
	public static void applyGrowthSlow(Movement m) {
		m.attackSnapshot = m.attack = m.baseAttack + m.growthSteps * 20;
		m.spAttack = m.baseSpAttack += m.growthSteps * 3;
		m.spDefense = m.baseSpDefense += m.growthSteps * 2;	
	}

	public static int calcMoveDamage(BattlePokemon p, Move m, boolean crit) {
		return Math.max((m.power-p.spDefense) * (100-p.bonusModifiers[5] + m.typeBonus)*(crit?15:10) / 1000  + Rng.nextInt(5) - 2, 5);
	}

	public static int calcMoveDamageQuick(Movement p, Move m, boolean crit) {
		return Math.max((m.power-p.spDefense) * (100 + m.bonusBase + m.typeBonus*m.bonusFactor)*(crit?15:10) / 1000 + Rng.nextInt(5) - 2, 5);
	}
}
