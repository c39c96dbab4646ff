/**
 * 轮次关卡: 当前轮 (0起, 共三轮)
 */
public final class RoundInfo {
    public static int round;
}
