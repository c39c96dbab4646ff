/**
 * 敌人的巡逻路线
 * nodes[模式] = {0, 0, 第1步dx, dy, 第2步dx, dy, ...} (第0对不用)
 * routes[路线][段] = {模式, 重复次数, 动画}
 */
public final class PathTables {
    public static final short[][] nodes = {
        {0, 0, -3, 0, -3, 0, -3, 0, -3, 0},
        {0, 0, 3, 0, 3, 0, 3, 0, 3, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    public static final short[][][] routes = {
        {{0, 3, 0}, {2, 1, 30}, {1, 3, 0}}
    };
}
