/*
 * Full-screen canvas that runs the SMS payment flow as a state machine. Each paint first reads
 * held keys from KeyInput to move between the logo, loading, connecting, confirm, sending and
 * result screens, then draws the background, header, footer, prompt text and the dialog for the
 * screen it lands on. ChannelCheckTask and ChannelPurchaseTask threads change screenState and the
 * static counters from outside the paint thread, and paint picks up their results on the next
 * frame of LTSMS's loop. The constructor must run before any paint, because it loads the header
 * logos and resets sentCount. sendSmsMessage reports its outcome through the static sendResult: 0
 * for sent, 2 for failed.
 */
package com.garsario.channel;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class ChannelCanvas extends Canvas {
    // 软键设置
    private int softKeyLeft;
    private int softKeyRight;

    /**
     * Alternative key codes that keyPressed treats the same as the left and right soft keys.
     */
    private int keyActionA;
    private int keyActionB;

    // 左右软键的按键掩码
    private static final int KEY_LEFT = 0x10000;
    /**
     * Bits OR-ed into KeyInput.heldKeys for the soft keys; paint tests them with KeyInput.isHeld.
     */
    private static final int KEY_RIGHT = 0x20000;

    // 屏幕宽度
    static short screenWidth;

    // 屏幕高度
    static short screenHeight;

    // 通道信息
    static ChannelInfo channelInfo;
    
    /**
     * Price the purchase must reach; ChannelCheckTask divides it by the channel's price unit to
     * get requiredCount.
     */
    static int totalPrice;
    /**
     * Messages already paid for. ChannelCheckTask restores it from the saved cost record, and
     * ChannelPurchaseTask increments it after each successful send.
     */
    static int sentCount;
    /**
     * Number of messages needed, at least 1, set by ChannelCheckTask.
     */
    static int requiredCount;
    /**
     * Optional prompt shown above the status text; null adds nothing to the body.
     */
    private static String message;
    
    /**
     * pointerPressed hit-tests the bounds of each entry.
     */
    private Hashtable buttons = new Hashtable();

    // 焦点颜色
    private static int highlightColor = 0x00C4FF;

    // 背景颜色渐变
    private static Image gradientImage;

    // 文字色
    private static int textColor = 0xB4EEFF;

    // 页眉色
    private static int headerColor = 0x2390B1;

    // 页眉LOGO
    private static Image[] logoImages;

    // 页脚色
    private static int footerColor = 0x2390B1;

    /**
     * Starting footer height; drawFooter overwrites it every frame with font height plus 6. The
     * cached gradient is sized with whatever value it holds on the first paint.
     */
    private static int footerHeight = 18;

    // 提示框色
    private static int dialogColor = 0x014869;

    // 包含链接的文本片段
    private String[] urlParts;

    // 状态代码
    private int statusCode;

    /**
     * Values of statusCode, set by the check tasks through setStatus and read on the connecting
     * screen: 0 offers a retry, 1 shows the channel text or link, 2 asks for network permission.
     */
    private static int STATE_FAILED = 0;

    private static int STATE_READY = 1;

    private static int STATE_NO_NETWORK = 2;

    // 页面状态码
    int screenState;

    /**
     * Values of screenState. Loading waits for the check tasks and then falls to connecting, which
     * shows their outcome.
     */
    static final int SCREEN_LOADING = 0;

    static final int SCREEN_CONNECTING = 1;

    private static final int SCREEN_SMS_CONFIRMING = 3;

    static final int SCREEN_SMS_CONFIRM = 2;

    static final int SCREEN_SMS_RESULT = 4;

    private static final int SCREEN_LOGO = 5;

    // 链接标志位
    private static boolean hasLink;

    /**
     * Last connection opened by sendSmsMessage, exposed through LTSMS.getConn.
     */
    static MessageConnection smsConnection = null;

    /**
     * 0 after a successful send, 2 after any exception; the result screen handles only these two
     * values.
     */
    static byte sendResult;

    /**
     * Time startInit began the check; it stays 0 until then, which keeps the loading timeout from
     * firing.
     */
    private static long startTime;

    /**
     * 根据短信通道信息构造该类
     * 
     * @param info
     *            通道信息
     */
    public ChannelCanvas(ChannelInfo info, int totalPrice, String message) {
        // Full-screen mode is set before reading the size, so the stored width and height include
        // the area where the footer is drawn.
        setFullScreenMode(true);
        ChannelCanvas.screenWidth = (short) getWidth();
        ChannelCanvas.screenHeight = (short) getHeight();

        // Compared against Math.abs(keyCode), so a negative keyCode of the same magnitude also
        // matches.
        softKeyLeft = 6;
        softKeyRight = 7;

        keyActionA = 21;
        keyActionB = 22;

        // Reset here; ChannelCheckTask later restores it from the saved cost record.
        sentCount = 0;
        
        channelInfo = info;
        ChannelCanvas.totalPrice = totalPrice;
        ChannelCanvas.message = message;

        // 加载图片
        logoImages = new Image[2];

        // drawImageHeader reads both entries on every paint, so releaseImages must run only after
        // painting has stopped.
        logoImages[0] = UiUtil.loadImage("xlogo1");
        logoImages[1] = UiUtil.loadImage("xlogo2");

        // Starts on the logo screen; the first confirm there calls startInit.
        screenState = SCREEN_LOGO;
    }

    /**
     * Drops the header logos so they can be collected; LTSMS calls it after its paint loop ends.
     */
    static void releaseImages() {
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                if (logoImages[i] != null) {
                    logoImages[i] = null;
                }
            }
            logoImages = null;
        }
    }

    /**
     * Turns a press into a held-key bit. Soft keys and the alternative keys map to KEY_LEFT or
     * KEY_RIGHT; any other key goes through its game action and KeyInput.keyCodeToMask.
     */
    protected final void keyPressed(int keyCode) {
        int flag;

        if (Math.abs(keyCode) == softKeyLeft || Math.abs(keyCode) == keyActionA) {
            flag = KEY_LEFT;
        } else if (Math.abs(keyCode) == softKeyRight
                || Math.abs(keyCode) == keyActionB) {
            flag = KEY_RIGHT;
        } else {
            int gameAction = getGameAction(keyCode);
            flag = KeyInput.keyCodeToMask(gameAction);
        }
        KeyInput.setHeldKeys(KeyInput.heldKeys |= flag);
    }

    /**
     * Clears the bit that keyPressed set. Here only the two soft-key codes map to the soft-key
     * masks.
     */
    protected final void keyReleased(int keyCode) {
        int flag;

        if (Math.abs(keyCode) == softKeyLeft) {
            flag = KEY_LEFT;
        } else if (Math.abs(keyCode) == softKeyRight) {
            flag = KEY_RIGHT;
        } else {
            int gameAction = getGameAction(keyCode);
            flag = KeyInput.keyCodeToMask(gameAction);
        }
        KeyInput.setHeldKeys(KeyInput.heldKeys &= (~flag));
    }

    /**
     * Touches in the 40-pixel squares at the bottom corners act as the left and right soft keys,
     * matching where drawFooter puts the labels.
     */
    protected final void pointerPressed(int x, int y) {
        short leftRec[] = { 0, (short) (screenHeight - 40),
                (short) 40, screenHeight };
        if (UiUtil.hitTest(x, y, leftRec)) {
            keyPressed(softKeyLeft);
            return;
        }

        short rightRec[] = { (short) (screenWidth - 40),
                (short) (screenHeight - 40), screenWidth, screenHeight };
        if (UiUtil.hitTest(x, y, rightRec)) {
            keyPressed(softKeyRight);
            return;
        }

        for (Enumeration e = buttons.keys(); e.hasMoreElements();) {
            SoftButton b = (SoftButton) buttons.get(e.nextElement());
            if (UiUtil.hitTest(x, y, b.getBounds())) {
                break;
            }
        }
    }

    /**
     * Mirrors pointerPressed, so a corner touch clears the soft-key bit it set; a release
     * elsewhere clears nothing.
     */
    protected final void pointerReleased(int x, int y) {
        short leftRec[] = { 0, (short) (screenHeight - 40),
                (short) 40, screenHeight };
        if (UiUtil.hitTest(x, y, leftRec)) {
            keyReleased(softKeyLeft);
            return;
        }

        short rightRec[] = { (short) (screenWidth - 40),
                (short) (screenHeight - 40), screenWidth, screenHeight };
        if (UiUtil.hitTest(x, y, rightRec)) {
            keyReleased(softKeyRight);
            return;
        }
    }

    /**
     * Called by the system to paint the canvas.
     */
    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        // Input is handled inside paint before drawing, so each frame first advances screenState
        // from the held keys and then draws the resulting screen.
        switch (screenState) {
        case SCREEN_LOADING:
            // Loading gives up after 40000 ms: a check started at t and still unanswered at
            // t+40000 switches to connecting with the failed status.
            if (startTime != 0) {
                boolean done = System.currentTimeMillis() - startTime >= 40000;
                if (done) {
                    statusCode = STATE_FAILED;
                    screenState = SCREEN_CONNECTING;
                }
            }
            break;
        case SCREEN_CONNECTING:
            // Either soft key acts on the check result. Ready with a link opens urlParts[1]
            // through the MIDlet. Ready without a link, or no network, ends the flow with
            // returnToGame false. Failed restarts the check.
            if (KeyInput.isHeld(KEY_LEFT)
                    || KeyInput.isHeld(KEY_RIGHT)) {
                if (statusCode == STATE_READY) {
                    if (hasLink) {

                        MIDlet midlet = LTSMS.midlet;
                        try {
                            midlet.platformRequest(urlParts[1]);
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        LTSMS.returnToGame = false;
                        LTSMS.finished = true;
                    }
                } else if (statusCode == STATE_FAILED) {
                    screenState = SCREEN_LOADING;
                    startInit();
                } else {
                    LTSMS.returnToGame = false;
                    LTSMS.finished = true;
                }
            }
            break;

        // Left starts a send on a new thread and shows the sending screen; right ends the flow
        // without returning to the game.
        case SCREEN_SMS_CONFIRM:

            if (KeyInput.isHeld(KEY_LEFT)) {
                screenState = SCREEN_SMS_CONFIRMING;
                new Thread(new ChannelPurchaseTask(this)).start();
            } else if (KeyInput.isHeld(KEY_RIGHT)) {
                LTSMS.returnToGame = false;
                LTSMS.finished = true;
            }

            break;
        case SCREEN_SMS_RESULT:
            // sendResult was set by sendSmsMessage inside ChannelPurchaseTask before it switched
            // to this screen.
            switch (sendResult) {
            // 成功
            case 0:
                // With requiredCount 3 and sentCount 3, confirm resets the current cost to 0,
                // saves the record and returns to the game. With sentCount 2, left sends another
                // message and right goes back to the confirm screen.
                if (sentCount >= requiredCount) {
                    if (KeyInput.isConfirmed()) {
                        LTSMS.returnToGame = true;
                        LTSMS.resetCurCost(0);
                        RmsStore.saveRecord("RMS_LT_SMS", 1);
                        LTSMS.finished = true;
                    }
                } else {
                    if (KeyInput.isHeld(KEY_LEFT)) {
                        screenState = SCREEN_SMS_CONFIRMING;
                        new Thread(new ChannelPurchaseTask(this)).start();
                    } else if (KeyInput.isHeld(KEY_RIGHT)) {
                        screenState = SCREEN_SMS_CONFIRM;
                    }
                }
                break;
                // 失败
            case 2:

                // After a failed send, either soft key returns to the confirm screen so the user
                // can try again.
                if (KeyInput.isHeld(KEY_LEFT)
                        || KeyInput.isHeld(KEY_RIGHT)) {
                    screenState = SCREEN_SMS_CONFIRM;
                }
                break;

            }
            break;

        case SCREEN_LOGO:
            if (KeyInput.isConfirmed()) {
                screenState = SCREEN_LOADING;
                startInit();
            }
            break;
        }

        // 背景
        drawGradientBackground(g, 0x006685, 0x032644, 0, 25, screenWidth,
                screenHeight - 25 - footerHeight);

        // 页眉
        drawImageHeader(g);

        // 页脚
        drawFooter(g, "确定", "返回");

        // 简要信息
        int[] point = drawInfoPane(g, "支付信息");

        // Body text is the prompt message, followed by the channel's text on the confirm, sending
        // and result screens.
        StringBuffer sbBuffer = new StringBuffer();
        if (message != null) {
            sbBuffer.append(message);
            sbBuffer.append("\n\n");
        }
        switch (screenState) {
        case SCREEN_SMS_CONFIRM:
        case SCREEN_SMS_CONFIRMING:
        case SCREEN_SMS_RESULT:
            sbBuffer.append(channelInfo.getErrorText());
            break;
        }
        // The body starts below the title point returned by drawInfoPane and is bounded above the
        // footer.
        point = drawTextInRect(g, sbBuffer.toString(), 5,
                point[1], screenWidth - 10,
                screenHeight - point[1] - footerHeight, 20, textColor, true);
        // 状态信息
        switch (screenState) {
        case SCREEN_LOADING:
            StringBuffer sb = new StringBuffer();
            // delta is clamped at 0. With 12500 ms elapsed the countdown shows (40000 - 12500) /
            // 1000 = 27, since integer division drops the fraction.
            long delta = System.currentTimeMillis() - startTime;
            if (delta < 0) {
                delta = 0;
            }
            sb.append("\n初始化中\n请稍候(\t");
            sb.append((40000 - delta) / 1000);
            sb.append("\t)...\n");
            drawDialog(g, (screenWidth >> 3), screenHeight >> 1, sb.toString());
            break;

        case SCREEN_CONNECTING:
            // On ready, the channel's text is shown, or a built-in message when it has none. If
            // splitText finds a link, only urlParts[0] is shown, and hasLink makes the key handler
            // open urlParts[1].
            if (statusCode == STATE_READY) {
                String text = channelInfo.getErrorText();
                if (text == null) {
                    text = "您好！你所在区域无法购买此项服务，如有疑问请联系000-00000000，更多信息请关注<a href=\"http://wap.example\">示例工作室</a>！";
                }
                // Recomputed on every paint, so hasLink always follows the text currently shown.
                urlParts = UiUtil.splitText(text);
                if (urlParts != null) {
                    hasLink = true;
                    drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                            urlParts[0]);
                } else {
                    hasLink = false;
                    drawDialog(g, (screenWidth >> 3), screenHeight >> 1, text);
                }
            } else if (statusCode == STATE_FAILED) {
                drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                        "初始化失败,请检查网络后重试!");

            } else if (statusCode == STATE_NO_NETWORK) {
                drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                        "初始化失败,请重启游戏并允许程序使用网络连接!");
            }

            break;
        case SCREEN_SMS_CONFIRMING:
            drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                    "正在发送短信，请稍候!");
            break;
        case SCREEN_SMS_RESULT:

            switch (sendResult) {
            // 成功
            case 0:
                if (sentCount >= requiredCount) {
                    drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                            "发送成功,按“确定”键进入游戏!");
                } else {
                    // With sentCount 1 of requiredCount 3, this reports 1 sent and 2 left, and
                    // asks to confirm sending number 2.
                    StringBuffer sbs = new StringBuffer();
                    sbs.append("发送成功");
                    sbs.append(sentCount);
                    sbs.append("条,还需发送");
                    sbs.append(requiredCount - sentCount);
                    sbs.append("条\n按“确定”键发送第");
                    sbs.append(sentCount + 1);
                    sbs.append("条");

                    drawDialog(g, (screenWidth >> 3), screenHeight >> 1, sbs
                            .toString());
                }

                break;
            // 失败
            case 2:
                drawDialog(g, (screenWidth >> 3), screenHeight >> 1,
                        "发送失败,按“确定”键重试!");
                break;


            }
            break;
        // The confirm screen has no dialog; the channel text in the body serves as its prompt.
        case SCREEN_SMS_CONFIRM:

            break;

        case SCREEN_LOGO:
            g.drawImage(LTSMS.logoImage, screenWidth / 2, screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Builds the vertical gradient once into gradientImage and reuses it, so later calls ignore
     * the colours and size passed in. Each row a interpolates every channel as c1 + (c2 - c1) * a
     * / height; red from 0x00 to 0x03 over 100 rows reaches 1 at row 34.
     */
    private static void drawGradientBackground(Graphics g, int color1,
            int color2, int x, int y, int width, int height) {
        if (gradientImage == null) {
            gradientImage = Image.createImage(width, height);
            Graphics grc = gradientImage.getGraphics();
            int r1 = ((color1 >> 16) & 0xff);
            int g1 = ((color1 >> 8) & 0xff);
            int b1 = (color1 & 0xff);

            int r2 = (int) (((color2 >> 16) & 0xff) + 0x00);
            int g2 = (int) (((color2 >> 8) & 0xff) + 0x00);
            int b2 = (int) ((color2 & 0xff) + 0x00);

            for (int a = 0; a < height; ++a) {
                grc.setColor(r1 + (r2 - r1) * a / height, g1 + (g2 - g1) * a
                        / height, b1 + (b2 - b1) * a / height);
                grc.fillRect(0, a, width, a);
            }
        }
        g.drawImage(gradientImage, 0, 24, 0);

    }

    /**
     * Draws s in color over a black copy offset one pixel right, down and diagonally, optionally
     * on a highlight bar. Returns the point after the text: x plus s.length() wide-character
     * widths, and y plus one line plus 5. Null or empty text returns the start point.
     */
    private static int[] drawOutlinedText(Graphics g, String s, int x, int y,
            int anchor, int color, boolean highlight) {
        if (s == null || s.equals("")) {
            return new int[] { x, y };
        }
        int charWidth = g.getFont().charWidth('宽');
        int charHeight = g.getFont().getHeight();

        if (highlight) {
            g.setColor(ChannelCanvas.highlightColor);
            g.fillRect(x - 1, y - 1, 2 + charWidth * s.length(),
                    2 + charHeight);
        }

        g.setColor(0);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);

        g.setColor(color);
        g.drawString(s, x, y, anchor);

        return new int[] { x + charWidth * s.length(),
                y + charHeight + 5 };
    }

    /**
     * Wraps s into the rectangle through UiUtil.wrapText. Returns the wide-character x estimate
     * and the y that wrapText reports after the last line, which drawDialog uses to size its box.
     */
    private static int[] drawTextInRect(Graphics g, String s, int x, int y,
            int w, int h, int anchor, int color, boolean highlight) {
        if (s == null || s.equals("")) {
            return new int[] { x, y };
        }
        int charWidth = g.getFont().charWidth('宽');
        int[] story = UiUtil.wrapText(g, s, x, y, w, h, 20, color, highlight);
        return new int[] { x + charWidth * s.length(), story[1] };

    }

    /**
     * Draws s in a bordered box inset by xMargin and centred around yMargin. It estimates the line
     * count, lifts the top by half the estimated height, draws the text once to learn where it
     * ends, fills the box to that height, then draws the text again on top.
     */
    private static void drawDialog(Graphics g, int xMargin, int yMargin,
            String s) {
        int w = screenWidth - 2 * (xMargin + 5);
        int h = screenHeight - yMargin;
        int color = ChannelCanvas.textColor;
        int x = xMargin + 5;
        int y = yMargin + 5;

        if (s == null || s.equals("")) {
            throw new java.lang.IllegalArgumentException();
        }
        int charWidth = g.getFont().charWidth('宽');
        int charHeight = g.getFont().getHeight();

        int lineNum = 0;
        int curX = x;

        char ch = 0;
        int style = 0;

        // 预先计算文本所需行数
        int i = 0;
        // Counting rules: carriage return and tab are skipped, newline starts a line, char 8
        // toggles underline, characters below 127 count as half a wide character and others as a
        // full one. Counting stops once the lines exceed h.
        main_loop: while (true) {
            if (i == s.length()) {
                break main_loop;
            }
            ch = s.charAt(i);
            switch (ch) {
            case '\r':
                break;
            case '\n':
                curX = x;
                lineNum++;
                break;
            // The toggle changes the font on g itself during this measuring pass, not only while
            // drawing.
            case 8: {
                Font font = g.getFont();
                style = font.getStyle();
                if (style == Font.STYLE_UNDERLINED) {
                    g.setFont(Font.getFont(font.getFace(),
                            Font.STYLE_PLAIN, font.getSize()));
                } else {
                    g.setFont(Font.getFont(font.getFace(),
                            Font.STYLE_UNDERLINED, font.getSize()));
                }
                break;
            }
            case 9:
                break;
            default:
                // Wraps before any character that would reach the right edge x + w.
                if (curX + charWidth >= x + w) {
                    curX = x;
                    lineNum++;
                }
                if (lineNum * (charHeight + 5) > h) {
                    break main_loop;
                }
                if (ch < 127) {
                    curX += charWidth >> 1;
                    break;
                } else {
                    curX += charWidth;
                    break;
                }
            }
            i++;
        }

        int width = x + w;
        int height = y
                + (lineNum + 1)
                * (charHeight + 5)
                + 1;
        // Lifts the top by half the box height below yMargin. With yMargin 160, y 165, 2 lines and
        // charHeight 16: height = 165 + 3 * 21 + 1 = 229, and newYMargin = 160 - 69 / 2 = 126.
        int newYMargin = yMargin - ((height - yMargin) / 2);

        // This pass is drawn before the box and is covered by it; it only yields the end y, and
        // the draw after the box is what stays visible.
        int[] size = drawTextInRect(g, s, xMargin + 5, newYMargin + 5,
                screenWidth - 2 * (xMargin + 5),
                screenHeight - newYMargin, 20, ChannelCanvas.textColor,
                false);

        // 绘制提示框
        g.setColor(dialogColor);
        g.fillRect(xMargin, newYMargin, screenWidth - xMargin * 2, size[1]
                - newYMargin);
        g.setColor(0xFFFFFF);
        g.drawRect(xMargin, newYMargin, screenWidth - xMargin * 2, size[1]
                - newYMargin);

        drawTextInRect(g, s, xMargin + 5, newYMargin + 5, screenWidth
                - 2 * (xMargin + 5), screenHeight - newYMargin, 20,
                ChannelCanvas.textColor, false);

    }

    /**
     * Called when the canvas changes size.
     */
    protected final void sizeChanged(int w, int h) {
        // Updates the static size read by all drawing and touch code.
        super.sizeChanged(w, h);

        ChannelCanvas.screenWidth = (short) w;
        ChannelCanvas.screenHeight = (short) h;

    }

    /**
     * 发送短信消息
     * 
     * @param number
     *            目标号码
     * @param message
     *            短信消息体
     */
    static String sendSmsMessage(String number, String message) {

        try {
            smsConnection = (MessageConnection) Connector.open("sms://"
                    + number);
            TextMessage textMessage = (TextMessage) smsConnection
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(message);

            smsConnection.send(textMessage);
            sendResult = 0;
            smsConnection.close();

            return number;

        } catch (Exception ex) {
            ex.printStackTrace();
            sendResult = 2;

            return "false";
        }
    }

    /**
     * Fills a 25-pixel header bar and places the two logos at its left and right ends, with
     * highlight lines between them and a black line at y 24. It needs logoImages loaded by the
     * constructor.
     */
    private void drawImageHeader(Graphics g) {
        g.setColor(headerColor);
        g.fillRect(0, 0, screenWidth, 25);
        g.drawImage(logoImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);

        g.drawImage(logoImages[1], screenWidth, 0, Graphics.RIGHT
                | Graphics.TOP);
        g.setColor(0x3DB8D7);
        g.drawLine(logoImages[0].getWidth(), 1, screenWidth
                - logoImages[1].getWidth(), 1);
        g.setColor(0x14799D);
        g.drawLine(logoImages[0].getWidth(), 23, screenWidth
                - logoImages[1].getWidth(), 23);
        g.setColor(0x000000);
        g.drawLine(0, 24, screenWidth, 24);
        int[] rectangle = { screenWidth, 25 };
    }

    /**
     * Footer height follows the current font. The labels sit 5 pixels in from each side and 2
     * above the bottom, on the corners pointerPressed treats as soft keys.
     */
    private void drawFooter(Graphics g, String leftButton, String rightButton) {
        footerHeight = 6 + g.getFont().getHeight();
        g.setColor(footerColor);
        g.fillRect(0, screenHeight - footerHeight, screenWidth, footerHeight);
        g.setColor(0x3DB8D7);
        g.drawRect(1, screenHeight - footerHeight + 1, screenWidth - 2,
                footerHeight - 2);
        g.setColor(0X000000);
        g.drawRect(0, screenHeight - footerHeight - 1, screenWidth - 1,
                footerHeight);

        drawOutlinedText(g, leftButton, 5, screenHeight - 2, Graphics.LEFT
                | Graphics.BOTTOM, 0xFFFFFF, false);

        drawOutlinedText(g, rightButton, screenWidth - 5, screenHeight - 2,
                Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, false);

    }

    /**
     * Draws the highlighted title at (5, 28), just below the header, and returns the point beneath
     * it where body text begins.
     */
    private int[] drawInfoPane(Graphics g, String title) {

        int left = 5;

        int top = 28;

        int[] point = drawOutlinedText(g, title, left, top, Graphics.LEFT
                | Graphics.TOP, ChannelCanvas.textColor, true);
        return point;

    }

    /**
     * Records the start time for the 40-second timeout, then runs two ChannelCheckTask threads,
     * one primary and one not. A success moves straight to the confirm screen, while a failure
     * changes the screen only while it is still loading.
     */
    private void startInit() {
        startTime = System.currentTimeMillis();
        new Thread(new ChannelCheckTask(this, true)).start();
        new Thread(new ChannelCheckTask(this, false)).start();
    }

    /**
     * Clears hasLink before a new check, so a link from an earlier result is not opened.
     */
    static void resetLinkFlag(boolean b) {
        ChannelCanvas.hasLink = false;
        
    }

    /**
     * These getters give the task classes access to the private status codes.
     */
    static int getNoNetworkState() {
        return STATE_NO_NETWORK;
    }

    /**
     * Called from task threads; paint reads the new status on the next frame.
     */
    static void setStatus(ChannelCanvas canvas, int state) {
        canvas.statusCode = state;
        
    }

    static int getFailedState() {
       return STATE_FAILED;
    }

    static int getReadyState() {
        return STATE_READY;
    }
}
