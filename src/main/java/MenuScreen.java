/*
 * Runs the title menu as a small state machine in screenState, with tick handling input and
 * paintScreen drawing for the same state. State 0 is the single-item rotating menu, 4 and 5 are
 * the paged help and about text, and 6 is the exit screen, which is handed to Game.extraScreen.
 * The showingEmpty and confirmingDelete flags act as overlays that take priority over the state in
 * both input and painting. loadTextPage wraps a text into Game.textLines, shown four lines per
 * page, with selectedIndex reused as the page number. Separate helpers draw a growing highlight
 * frame and a sliding cursor from fixed layoutTable entries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单界面类 - 管理游戏主菜单、帮助/关于文本页和退出界面
 * 以及展开框和选择光标的绘制
 */
public final class MenuScreen {

    /** 主菜单选项列表 */
    public static String[] menuItems = {
            "\u5f00\u59cb\u6e38\u620f",   // 开始游戏
            "\u7ee7\u7eed\u6e38\u620f",   // 继续游戏
            "\u66f4\u591a\u6e38\u620f",   // 更多游戏
            "\u5e2e\u52a9",               // 帮助
            "\u5173\u4e8e",               // 关于
            "\u9000\u51fa"                // 退出
    };

    /** 当前屏幕状态: 0=主菜单, 4=帮助文本, 5=关于文本, 6=退出界面 */
    public static byte screenState;

    /** 当前选中的菜单索引（文本页中为当前页码） */
    public static int selectedIndex;

    /** 开始菜单背景图 */
    public static Image background;

    /** 无存档提示 */
    public static boolean showingEmpty = false;

    /** 删除存档确认 */
    public static boolean confirmingDelete = false;

    /** 隐藏的菜单选项数 */
    public static int hiddenItems = 0;

    /** 主菜单选项索引 */
    public static short mainMenuIndex = 0;

    /** 文本总页数 */
    private static int pageCount = 0;

    /** 动画是否完成 */
    public static boolean animDone;

    /** 动画展开半高 */
    public static int animHalfHeight = 8;

    /** 高亮填充颜色 */
    public static int highlightColor = 0xe30d002c;
    /** 边框亮色 */
    public static int borderLight = 0xffffff;
    /** 边框暗色 */
    public static int borderDark = 0x252437;

    /** 选择光标的偏移 */
    public static byte focusOffset = 0;

    /** 光标偏移的初始标记值 */
    public static byte focusLimit = 100;

    /**
     * 布局参数
     * 每个条目: {-1, x, y, 宽度, 高度}
     */
    private static int[][][] layoutTable = {
            {{-1, 8, 146, 146, 60},
                    {-1, 2, 128, 103, 16}},

            {{-1, 8, 146, 160, 58},
                    {-1, 81, 128, 103, 16}},

            {{-1, 0, 150, 176, 58},
                    {-1, 0, 134, 16, 16}},

            {{-1, GameConfig.margin, 64, 176 - 2 * GameConfig.margin, 80}}
    };

    /**
     * 初始化菜单背景图
     */
    public static final void initMenu() {
        // Both the visible selection and mainMenuIndex go back to the first item before the cover
        // image loads.
        Game.prepareMenu();
        selectedIndex = 0;
        mainMenuIndex = 0;
        background = Chance.loadImage("fengmian", background);
    }

    /**
     * 清除背景图
     */
    public static final void clearBackground() {
        background = null;
    }

    /**
     * 每帧更新
     */
    public static final void tick() {
        // Only state 0 reaches handleInput, which also services the two overlay flags. States
        // other than 0, 4, 5 and 6 do nothing.
        switch (screenState) {
            case 0:  // 主菜单 → 处理选择
                handleInput();
                break;
            case 4:  // 帮助文本
            case 5:  // 关于文本
                scrollPage();
                break;
            case 6:  // 退出界面
                updateAnimation();
                break;
        }
    }

    /**
     * 渲染入口
     * @param graphics Graphics绘图上下文引用
     */
    public static final void paintScreen(Graphics graphics) {
        // The screen is cleared in every case, so an overlay replaces the menu entirely instead of
        // drawing over it.
        Game.clearScreen(graphics, 0);
        if (showingEmpty) {
            TextRenderer.drawText(graphics, "没有存档", 88, 104 - GameConfig.fontHeight, 33, 0xFFFFFF);
            TextRenderer.drawText(graphics, "返回", 174, 203, 40, 0xFFFFFF);
            return;
        }
        if (confirmingDelete) {
            TextRenderer.drawText(graphics, "删除存档？", 88, 104 - GameConfig.fontHeight, 33, 0xFFFFFF);
            TextRenderer.drawText(graphics, "确定", 2, 203, 36, 0xFFFFFF);
            TextRenderer.drawText(graphics, "返回", 174, 203, 40, 0xFFFFFF);
            return;
        }
        switch (screenState) {
            case 0:  // 主菜单
                paintMain(graphics);
                return;
            case 4:  // 帮助文本
            case 5:  // 关于文本
                paintTextPage(graphics);
                return;
            case 6:  // 退出界面
                paintAnimation(graphics);
                return;
        }
    }

    /**
     * 处理输入逻辑
     */
    public static final void handleInput() {
        // 处理无存档提示和删除确认
        if (showingEmpty) {
            if (KeyInput.isKeyPressed(0x20000)) {  // 返回
                KeyInput.reset();
                showingEmpty = false;
            }
            return;
        }
        if (confirmingDelete) {
            // Confirming deletes the save and starts a fresh game straight away. The back check
            // below still runs in the same tick, after the flag has already been cleared.
            if (KeyInput.isKeyPressed(0x50000)) {     // 确定
                KeyInput.reset();
                SaveManager.deleteSave();
                Game.startGame(0);
                confirmingDelete = false;
            }
            if (KeyInput.isKeyPressed(0x20000)) {     // 返回
                KeyInput.reset();
                confirmingDelete = false;
            }
            return;
        }
        // The selection moves before the confirm check, so a move and a confirm in the same tick
        // act on the new item.
        selectedIndex = moveSelection(menuItems, selectedIndex);
        // 处理主菜单选择
        if (KeyInput.isKeyPressed(0x50000)) {
            // 确定键：执行选中项
            KeyInput.reset();
            switch (selectedIndex) {
                case 0:  // 开始游戏
                    if (Game.checkDevice && Game.isEmulator()) {
                        System.out.println("请在真机上运行！");
                        return;
                    }
                    // If a save exists, Start opens the delete-confirmation overlay instead of
                    // starting straight away.
                    if (SaveManager.hasSave()) {
                        confirmingDelete = true;
                        return;
                    }
                    Game.startGame(0);
                    return;
                case 1:  // 继续游戏
                    if (Game.checkDevice && Game.isEmulator()) {
                        System.out.println("请在真机上运行！");
                        return;
                    }
                    if (SaveManager.hasSave()) {
                        SaveManager.loadGame();
                        Game.setState(Game.resumeState);
                    } else {
                        // With no save, Continue shows the empty-save overlay.
                        showingEmpty = true;
                    }
                    return;
                case 2:  // 更多游戏
                    Game.running = false;
                    Game.extraScreen.openMoreGames();
                    return;
                case 3:  // 帮助
                    screenState = 4;
                    // Only the first help or about string is loaded. Its wrapped lines and page
                    // count replace any text page that was open before.
                    loadTextPage(Game.helpTexts[0]);
                    return;
                case 4:  // 关于
                    screenState = 5;
                    loadTextPage(Game.aboutTexts[0]);
                    return;
                case 5:  // 退出
                    // In state 6, tick and paintScreen hand every frame to extraScreen until it
                    // reports finished.
                    screenState = 6;
                    Game.extraScreen.openExit();
                    return;
            }
        }
    }

    /**
     * 渲染主菜单界面
     * @param graphics Graphics绘图上下文目标
     */
    public static final void paintMain(Graphics graphics) {
        // The image can be dropped by clearBackground or loadTextPage, so it is reloaded here on
        // demand.
        if (background == null) {
            background = Chance.loadImage("fengmian", background);
        }
        // Anchor 20 is Graphics.TOP|LEFT.
        graphics.drawImage(background, 0, 0, 20);

        // 绘制选项两侧的黄色箭头
        graphics.setColor(0xffff00);
        // Anchor 33 is Graphics.HCENTER|BOTTOM, which centres each string horizontally on its x.
        graphics.drawString("<<", 38, 185, 33);
        graphics.drawString(">>", 138, 185, 33);

        // 绘制菜单文本
        if (selectedIndex == 2) {
            // The yellow set for the arrows stays in effect for every other item; only item 2 is
            // drawn red.
            graphics.setColor(0xff0000);
        }
        graphics.drawString(menuItems[selectedIndex], 88, 185, 33);
    }

    /**
     * 加载文本页面——将字符串按最大宽度自动换行后存入 textLines 数组
     * @param text 要显示的文本字符串
     */
    public static final void loadTextPage(String text) {
        background = null;
        if (text == null) {
            text = "";
        }
        Game.textLines = null;
        // Lines are wrapped to 156 pixels using the system font.
        Game.textLines = Chance.wrapText(text, GameConfig.font, 156);  // 最大宽度156像素
        // Pages hold four lines and round up, so 9 lines give (9-1)/4+1 = 3 pages. Zero lines
        // still give 1 page, because integer division of -1 by 4 is 0.
        pageCount = (Game.textLines.length - 1) / 4 + 1;
        selectedIndex = 0;
    }

    /**
     * 停止并关闭当前文本页面
     */
    public static final void closeTextPage() {
        // When Game.state is 2, closing only returns screenState to the main menu and keeps
        // textLines. In any other state the shared text lines are cleared and showingText is
        // turned off.
        if (Game.state == 2) {
            screenState = 0;
        } else {
            Game.textLines = null;
            Game.showingText = false;
        }
    }

    /**
     * 处理文本页面翻页逻辑
     */
    public static final void scrollPage() {
        // Back does not return early, so a page key pressed in the same tick is still applied.
        if (KeyInput.isKeyPressed(0x20000)) {  // 返回
            KeyInput.reset();
            closeTextPage();
        }
        if (KeyInput.isKeyPressed(8)) {  // 向后翻页
            // Paging stops at the first and last pages instead of wrapping.
            if (selectedIndex < pageCount - 1) {
                selectedIndex++;
            }
        } else if (KeyInput.isKeyPressed(4) && selectedIndex > 0) {  // 向前翻页
            selectedIndex--;
        }
    }

    /**
     * 渲染文本页面（每页四行）
     * @param graphics Graphics绘图上下文目标
     */
    public static final void paintTextPage(Graphics graphics) {
        Game.clearScreen(graphics, 0);
        // 页码越界时循环回有效范围
        if (selectedIndex >= pageCount || selectedIndex < 0) {
            // An out-of-range page wraps around; with 3 pages, -1 becomes 2 and 3 becomes 0.
            selectedIndex = (selectedIndex + pageCount) % pageCount;
        }
        int startLine = selectedIndex * 4;  // 每一页显示4行

        // 绘制当前页的文本行
        for (int i = 0; i < 4; i++) {
            // The last page can be short, so the loop stops at the end of textLines.
            if (startLine + i >= Game.textLines.length) break;
            Chance.drawOutlinedText(graphics, Game.textLines[startLine + i],
                    88, 64 + (GameConfig.fontHeight + 3) * i,
                    33, 0xFFFFFF, -1);
        }

        // 绘制翻页箭头：非第一页显示 <<，非最后一页显示 >>
        if (selectedIndex != 0) {
            Chance.drawOutlinedText(graphics, "<<", 88 - GameConfig.margin, 173, 40, 0x808080, 0xFFFFFF);
        }
        if (selectedIndex != pageCount - 1) {
            Chance.drawOutlinedText(graphics, ">>", 88 + GameConfig.margin, 173, 36, 0x808080, 0xFFFFFF);
        }

        // 绘制"返回"标签
        TextRenderer.drawText(graphics, "返回", 174, 203, 40, 0xFFFFFF);
    }

    /**
     * 重置屏幕状态
     */
    public static final void resetState() {
        screenState = 0;
    }

    /**
     * 退出界面的逐帧更新，结束后回到主菜单
     */
    private static void updateAnimation()
    {
        // When finished is set, the flag is cleared so the next exit screen starts fresh, and the
        // menu returns to state 0.
        Game.extraScreen.update();
        if (Game.extraScreen.finished) {
            Game.extraScreen.finished = false;
            resetState();
        }
    }

    /**
     * 退出界面的渲染
     */
    private static void paintAnimation(Graphics graphics) {
        Game.extraScreen.paint(graphics);
    }

    /**
     * 按键切换菜单选项，跳过空项并循环
     *
     * @param items   菜单数组
     * @param index   当前选择索引
     * @return 新选择索引（循环边界）
     */
    public static final int moveSelection(String[] items, int index) {
        // Both directions wrap and skip null or empty entries. items must therefore contain at
        // least one non-empty string, or the skip loop never ends.
        if (KeyInput.isKeyPressed(10)) {  // 下一项
            // 处理主菜单特殊情况
            if (items == menuItems) {
                // mainMenuIndex is a separate counter that wraps within the first length -
                // hiddenItems entries. With 6 items and 2 hidden it cycles 0 to 3, independently
                // of the returned index.
                mainMenuIndex++;
                if (mainMenuIndex > menuItems.length - hiddenItems - 1) {
                    mainMenuIndex = 0;
                }
            }
            // From the last of 6 items, (5 + 1) % 6 wraps to 0.
            int newIndex = (index + 1) % items.length;
            // 跳过无效项
            while (items[newIndex] == null || items[newIndex].equals("")) {
                newIndex = (newIndex + 1) % items.length;
            }
            return newIndex;
        }
        if (KeyInput.isKeyPressed(5)) {  // 上一项
            if (items == menuItems) {
                mainMenuIndex--;
                if (mainMenuIndex < 0) {
                    mainMenuIndex = (short)(menuItems.length - hiddenItems - 1);
                }
            }
            int newIndex = index - 1;
            if (newIndex < 0) newIndex = items.length - 1;
            while (items[newIndex] == null || items[newIndex].equals("")) {
                newIndex--;
                if (newIndex < 0) {
                    newIndex = items.length - 1;
                }
            }
            return newIndex;
        }
        return index;
    }

    /**
     * 绘制展开框
     * @param graphics Graphics绘图上下文目标
     * @param idx      布局编号（0x50000～0x50003）
     */
    public static final void paintFrame(Graphics graphics, int idx) {
        // Only the first entry of the chosen layout is used for the frame.
        drawExpandingFrame(graphics, getLayout(idx)[0]);
    }

    /**
     * 绘制选择光标及提示文字
     * @param graphics Graphics绘图上下文目标
     * @param idx      布局编号（0x50000 或 0x50001 时更新光标偏移）
     */
    public static final void paintSelector(Graphics graphics, int idx) {
        // The second entry describes the toolbar, so only ids 0x50000 to 0x50002 can be passed
        // here; layoutTable[3] has only one entry.
        int[] toolbar = getLayout(idx)[1];
        // 根据布局编号更新光标偏移
        switch (idx) {
            case 0x50000:
                // focusOffset equal to focusLimit marks a fresh slide. For 0x50000 it starts at
                // -2, steps to -1 then 0, and stays at 0; 0x50001 mirrors this from 2 down to 0.
                // The slide restarts only when focusOffset is set back to focusLimit.
                if (focusOffset == focusLimit) {
                    focusOffset = -2;  // 初始偏移
                } else {
                    focusOffset = ++focusOffset < 0 ? focusOffset : 0;
                }
                break;
            case 0x50001:
                if (focusOffset == focusLimit) {
                    focusOffset = 2;   // 初始偏移
                } else {
                    focusOffset = --focusOffset > 0 ? focusOffset : 0;
                }
                break;
        }
        // Half the bar width is the step per offset unit. For layout 0 that is 103>>1 = 51, so the
        // cursor starts at x = 2 - 102 and settles at 2.
        int barWidth = toolbar[3] >> 1;
        // Anchor 0x24 is Graphics.LEFT|BOTTOM, so the cursor hangs from the bottom edge of the
        // bar.
        graphics.drawImage(Game.cursorImage,
                toolbar[1] + focusOffset * barWidth,
                toolbar[2] + toolbar[4],
                0x24);

        // 绘制提示文本
        int textY = toolbar[2] - 8;
        // The hint text is centred on the middle of the bar and moves with the cursor by the same
        // offset.
        TextRenderer.drawText(graphics, Game.hintText,
                toolbar[1] + barWidth + focusOffset * barWidth,
                textY + 3,
                0x11, Game.hintColor);
    }

    /**
     * 获取指定编号的布局数据
     * @param idx 布局编号
     * @return 条目数组
     */
    public static final int[][] getLayout(int idx) {
        // Ids outside 0x50000 to 0x50003 return null, so callers must use one of those four.
        switch (idx) {
            case 0x50000: return layoutTable[0];
            case 0x50001: return layoutTable[1];
            case 0x50002: return layoutTable[2];
            case 0x50003: return layoutTable[3];
            default: return (int[][])null;
        }
    }

    /**
     * 带展开填充的方框绘制
     * @param graphics  Graphics绘图上下文
     * @param param     布局条目 {-1, x, y, 宽度, 高度}
     */
    public static final void drawExpandingFrame(Graphics graphics, int[] param) {
        // 填充矩形区域
        Chance.fillAlphaRect(graphics,
                param[1] - 4,  // 左边缘外扩4像素
                param[2] + param[4] / 2 - animHalfHeight - 2,  // 上边缘
                param[3] + 8,  // 宽度两侧各加4像素
                animHalfHeight * 2,
                highlightColor);

        // 绘制外边框（亮色）
        graphics.setColor(borderLight);
        // The filled band is centred on the layout's middle, param[2] + param[4]/2, lifted 2
        // pixels. It is 2*animHalfHeight tall and 8 pixels wider than the layout. drawRect covers
        // width+1 by height+1 pixels, so this outline sits one pixel outside the fill on every
        // side.
        graphics.drawRect(param[1] - 4 - 1,
                param[2] + param[4] / 2 - animHalfHeight - 2 - 1,
                param[3] + 8 + 1,
                animHalfHeight * 2 + 1);

        // 绘制内边框（暗色）
        graphics.setColor(borderDark);
        // This outline lands exactly on the edge of the fill.
        graphics.drawRect(param[1] - 4,
                param[2] + param[4] / 2 - animHalfHeight - 2,
                param[3] + 8 - 1,
                animHalfHeight * 2 - 1);

        // 每帧半高增加16，直到达到高度的一半
        if (animHalfHeight < param[4] >> 1) {
            // Each call grows the half height by 16 and clamps it to half the layout height. For
            // layout 0 (height 60) it goes 8, 24, 30, and the next call sets animDone.
            // animHalfHeight is not reset in this method.
            animHalfHeight += 16;
            if (animHalfHeight >= param[4] >> 1) {
                animHalfHeight = param[4] >> 1;
            }
        } else {
            animDone = true;
        }
    }
}
