/*
 * Turns raw key events or a scripted input sequence into per-update key masks. Key handlers map
 * device codes with mapKeyCode and push masks into a six-slot ring queue. update, called once per
 * game update, either takes the next mask from that queue or plays the scripted sequence, then
 * derives pressedKeys (bits newly set since the previous update) from heldKeys. The query methods
 * read only heldKeys and pressedKeys, so they reflect the last update call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// KeyInput
// Classe de Input do sistema
public final class KeyInput {
    public static int heldKeys;
    public static int pressedKeys;
    private static int lastPressed;
    private static int pendingKey;
    private static int repeatCount;
    public static int keysDown;
    /**
     * Ring buffer with one slot kept empty to tell full from empty, so it holds at most five
     * masks.
     */
    private static int[] keyQueue = new int[6];
    private static int queueTail;
    private static int queueHead;
    private static Vector eventStrings = new Vector();
    public static boolean sequenceActive;

    // reset
    // Paramètros: nenhum
    // Descrição: Reseta estados do input e da fila
    public static final void reset() {
        heldKeys    = 0;
        pressedKeys = 0;
        lastPressed = 0;
        pendingKey = 0;
        repeatCount = 0;
        keysDown = 0;
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    // enqueueKey
    // Paramètros: keyMask mascara da tecla
    // Descrição: Coloca tecla na fila
    public static final boolean enqueueKey(int keyMask) {
        // The queue is full when advancing the tail would meet the head; the mask is then dropped
        // and false returned.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        keyQueue[queueTail] = keyMask;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    // dequeueKey
    // Paramètros: nenhum
    // Descrição: Retira a tecla pressionada da fila
    public static final int dequeueKey() {
        // With the queue empty, the current keysDown mask is returned instead.
        if (queueTail == queueHead) {
            return keysDown;
        }
        int keyMask = keyQueue[queueHead];
        queueHead = (queueHead + 1) % 6;
        return keyMask;
    }

    // keyCodeToMask
    // Paramètros: code código da tecla na sequencia
    // Descrição: Converte o código em mascara de tecla
    public static final int keyCodeToMask(int code) {
        switch (code) {
        case 0:
            return 16;
        case 1:
            return 32;
        case 2:
            return 1;
        case 3:
            return 128;
        case 4:
            return 4;
        case 5:
            return 262144;
        case 6:
            return 8;
        case 7:
            return 2048;
        case 8:
            return 2;
        case 9:
            return 8192;
        case 10:
            return 16384;
        case 11:
            return 32768;
        // Unknown codes give -1, which has every bit set and so matches any mask test.
        default:
            return -1;
        }
    }

    // startSequence
    // Paramètros: events lista de inputs codificados
    // Descrição: Enfileira uma lista de inputs em sequencia pro jogador
    public static final void startSequence(int[] events) {
        sequenceActive = true;
        for (int i = 0; i < events.length; i++) {
            // Events are read in groups of four: key code, event type, hold frames and repeat
            // count, stored as strings in that order.
            eventStrings.addElement(String.valueOf(events[i]));
        }
    }

    // update
    // Paramètros: nenhum
    // Descrição: atualiza
    public static final void update() {
        if (sequenceActive) {
            if (eventStrings.size() == 0) {
                sequenceActive = false;
                // When the sequence runs out during phase 8, setPhase is called again with the
                // same phase.
                if (Game.phase == 8) {
                    Game.setPhase(Game.phase);
                }
                return;
            }
            int holdFrames = Integer.parseInt((String) eventStrings.elementAt(2));
            int eventType = Integer.parseInt((String) eventStrings.elementAt(1));
            int repeats = Integer.parseInt((String) eventStrings.elementAt(3));
            int currentMask = keyCodeToMask(Integer.parseInt((String) eventStrings.elementAt(0)));
            int keyMask = currentMask;
            // Type 2 clears the key from heldKeys first so it reads as a fresh press below.
            if (eventType == 2) {
                heldKeys &= ~currentMask;
            }
            // At zero hold frames the mask is emptied, so the key is released on this update.
            if (holdFrames == 0) {
                currentMask &= ~keyMask;
                // Each remaining repeat costs one update that resets all input state and returns
                // early, leaving pressedKeys at zero.
                if (repeats > 0) {
                    reset();
                    repeats--;
                    eventStrings.removeElementAt(3);
                    eventStrings.insertElementAt(String.valueOf(repeats), 3);
                    return;
                }
                eventStrings.removeElementAt(3);
                eventStrings.removeElementAt(2);
                eventStrings.removeElementAt(1);
                eventStrings.removeElementAt(0);
            } else {
                // A negative hold count is never decremented, so that group stays at the head of
                // the list.
                if (holdFrames > 0) {
                    holdFrames--;
                    eventStrings.removeElementAt(2);
                    eventStrings.insertElementAt(String.valueOf(holdFrames), 2);
                }
            }
            // pressedKeys keeps only bits absent on the last update; for example, held 4 and new
            // mask 5 give pressedKeys 1.
            pressedKeys = ~heldKeys & currentMask;
            heldKeys = currentMask;
        } else {
            int currentMask = dequeueKey();
            pressedKeys = ~heldKeys & currentMask;
            heldKeys = currentMask;
        }
        repeatCount++;
        // Pressing the same mask again within fewer than four updates sets lastPressed and clears
        // pendingKey; any other press restarts the count and waits for a repeat.
        if (pressedKeys != 0) {
            if (pendingKey != 0 && repeatCount < 4 && pendingKey == pressedKeys) {
                lastPressed = pressedKeys;
                pendingKey = 0;
                return;
            }
            repeatCount = 0;
            lastPressed = 0;
            pendingKey = pressedKeys;
        } else if (lastPressed != 0) {
            lastPressed = 0;
        }
    }

    // isHeld
    // Paramètros: mask mascara da tecla
    // Descrição: checa se a tecla ta segurada no momento
    public static final boolean isHeld(int mask) {
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    // hasAnyPressed
    // Paramètros: nenhum
    public static final boolean hasAnyPressed() {
        if (pressedKeys != 0) {
            return true;
        }
        return false;
    }

    // isKeyPressed
    // Paramètros: mask key type
    // Descrição: checa se a tecla foi pressionada agora (0 = nenhuma tecla)
    public static final boolean isKeyPressed(int mask) {
        // A mask of 0 asks whether nothing was pressed this update.
        if (mask == 0 && pressedKeys == 0) {
            return true;
        }
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    // mapKeyCode
    // Paramètros: keyCode keyCode do handler
    public static final int mapKeyCode(int keyCode) {
        // 手机的负数键码按绝对值读
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        // After the sign flip, code -3 becomes 3 and maps to 4, the same mask as KEY_NUM4.
        switch (keyCode) {
        case -1:
            return 524288;
        case 1:
        case Canvas.KEY_NUM2:
            return 1;
        case 2:
        case Canvas.KEY_NUM8:
            return 2;
        case 3:
        case Canvas.KEY_NUM4:
            return 4;
        case 4:
        case Canvas.KEY_NUM6:
            return 8;
        case 5:
        case Canvas.KEY_NUM5:
            return 262144;
        case 6:
            return 65536;
        case 7:
            return 131072;
        case Canvas.KEY_POUND:
            return 32768;
        case Canvas.KEY_STAR:
            return 16384;
        case Canvas.KEY_NUM0:
            return 16;
        case Canvas.KEY_NUM1:
            return 32;
        case Canvas.KEY_NUM3:
            return 128;
        case Canvas.KEY_NUM7:
            return 2048;
        case Canvas.KEY_NUM9:
            return 8192;
        default:
            return 0;
        }
    }
}
