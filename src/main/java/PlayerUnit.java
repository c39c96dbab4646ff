/*
 * An actor that walks toward a target point and draws its animation with a status bar. updateLogic
 * runs movement only while stats[3] is 100. updateMovement picks one axis direction at a time,
 * steps through updateMoveAnim and snaps to the target when the step passes it; on arrival, or
 * after repeated blocked steps, it returns to state 0 facing targetDir. applyState maps the state
 * in stats[3] to an animation through stateTable.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends Actor {
    /**
     * Indexed by state, with each row holding one animation id; state 100 uses row 1 instead.
     */
    public static final short[][] stateTable = {
        {0},
        {1},
        {0},
        {3},
        {4},
        {5},
        {6},
        {7},
        {8},
        {10},
        {11},
        {12},
        {13},
        {14},
        {15},
    };
    public byte movementState = 0;

    // initialize
    // Paramètros: nenhum
    // Descrição: Inicializa variáveis e a orientação
    public final void initialize() {
        this.params = new short[14];
        this.params[1] = (short) moveSpeed();
        // stats[16] keeps the flip choice: 0 when flag 1 is set, else 1; drawActor flips when it
        // is 0.
        if (this.stats.length > 16) {
            if (hasFlag(1)) {
                this.stats[16] = 0;
                return;
            }
            this.stats[16] = 1;
        }
    }

    // updateLogic
    // Paramètros: nenhum
    // Descrição: Atualiza mecânica da player unit
    public final boolean updateLogic() {
        // A nonzero combo step replaces the value in params[1] before the pause check.
        if (isActive() && getComboStep() != 0) {
            this.params[1] = (short) getComboStep();
        }
        if (this.isPaused()) {
            return false;
        }
        switch (this.stats[3]) {
        case 100:
            updateMovement();
        }
        return false;
    }

    // updateMovement
    // Paramètros: nenhum
    // Descrição: Move a unidade em direção ao alvo e atualiza direção e animação
    public final void updateMovement() {
        // The x axis is settled before y; if the unit is already at the target, the direction
        // stays 1.
        this.movementState = 1;
        if (this.stats[8] < this.targetX) {
            this.movementState = 1;
        } else if (this.stats[8] > this.targetX) {
            this.movementState = 0;
        } else if (this.stats[9] < this.targetY) {
            this.movementState = 3;
        } else if (this.stats[9] > this.targetY) {
            this.movementState = 2;
        }
        if (this.movementState != this.stats[15]) {
            setDirection((short) this.movementState);
        }
        this.nextFacing = facingOfDirection((short) this.movementState);
        applyFacing();
        this.params[1] = 8;
        if (!updateMoveAnim(this.stats[15], 0, 0)) {
            this.blockedSteps++;
        }
        switch (this.stats[15]) {
        case 0:
            // Direction 0 moves toward smaller x, and a step that lands past the target snaps x to
            // it; for example, x 40, target 35 and nextX 32 give x 35.
            if (this.nextX < this.targetX) {
                this.stats[8] = this.targetX;
                break;
            }
            break;

        case 1:
            if (this.nextX > this.targetX) {
                this.stats[8] = this.targetX;
            }
            break;

        case 2:
            if (this.nextY < this.targetY) {
                this.stats[9] = this.targetY;
            }
            break;

        case 3:
            if (this.nextY > this.targetY) {
                this.stats[9] = this.targetY;
            }
            break;
        }
        // Four or more failed steps end the move the same way as arriving does.
        if (this.blockedSteps >= 4 || (this.stats[8] == this.targetX && this.stats[9] == this.targetY)) {
            changeState((short) 0);
            setDirection(this.targetDir);
            this.nextFacing = facingOfDirection(this.targetDir);
            applyFacing();
            // Flag 2048 is cleared when Actor.scriptedCount is decremented, so each unit lowers
            // the count at most once per flagged move.
            if (hasFlag(2048)) {
                clearFlag(2048);
                Actor.scriptedCount--;
            }
        }
    }

    // canInteractWith
    // Paramètros: other ator alvo, value valor
    public final boolean canInteractWith(Actor other, int value) {
        return false;
    }

    // drawActor
    // Paramètros: graphics gráficos, x x pos, y y pos
    // Descrição: Desenha animação da player unit e seus status
    public final void drawActor(Graphics graphics, int x, int y) {
        AnimationData animation;
        if ((animation = currentAnimation()) == null) {
            return;
        }
        // Units whose stats hold more than 16 entries use the flip saved in stats[16]; others read
        // flag 1 directly.
        boolean flip = this.stats.length > 16 ? this.stats[16] == 0 : this.hasFlag(1);
        animation.drawFrame(graphics, this.stats[7], this.counters[0], x, y, flip);
        if (!this.hasFlag(8192)) {
            drawStatusBar(graphics, x, y - 50);
        }
    }

    // applyState
    // Paramètros: nenhum
    // Descrição: Alterna flag de estado
    public final void applyState() {
        if (this.stats[3] == 100) {
            super.playAnim(stateTable[1][0]);
            return;
        }
        super.playAnim(stateTable[this.stats[3]][0]);
    }

    // isBlocked
    // Paramètros: nenhum
    public final boolean isBlocked() {
        return false;
    }

    // getAnimationFrames
    // Paramètros: nenhum
    public final byte[][] getCollisionBoxes() {
        return (byte[][]) null;
    }

    // isFinished
    // Paramètros: nenhum
    public final boolean isFinished() {
        return false;
    }
}
