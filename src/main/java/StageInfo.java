/**
 * 当前关卡的信息
 */
public final class StageInfo {
    /** 敌人等级的关卡加成 */
    public static short stageScale;
}
