/**
 * 战斗统计
 */
public final class GameStats {
    /** 单次最高伤害 */
    public static int highestHit;
}
