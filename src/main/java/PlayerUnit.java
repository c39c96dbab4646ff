import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends Actor {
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
        this.vars = new short[14];
        this.vars[1] = (short) initialFrame();
        if (this.attrs.length > 16) {
            if (hasFlag(1)) {
                this.attrs[16] = 0;
                return;
            }
            this.attrs[16] = 1;
        }
    }

    // updateLogic
    // Paramètros: nenhum
    // Descrição: Atualiza mecânica da player unit
    public final boolean updateLogic() {
        if (hasPendingSkill() && pendingSkill() != 0) {
            this.vars[1] = (short) pendingSkill();
        }
        if (this.isDisabled()) {
            return false;
        }
        switch (this.attrs[3]) {
        case 100:
            updateMovement();
        }
        return false;
    }

    // updateMovement
    // Paramètros: nenhum
    // Descrição: Move a unidade em direção ao alvo e atualiza direção e animação
    public final void updateMovement() {
        this.movementState = 1;
        if (this.attrs[8] < this.targetX) {
            this.movementState = 1;
        } else if (this.attrs[8] > this.targetX) {
            this.movementState = 0;
        } else if (this.attrs[9] < this.targetY) {
            this.movementState = 3;
        } else if (this.attrs[9] > this.targetY) {
            this.movementState = 2;
        }
        if (this.movementState != this.attrs[15]) {
            setFacing((short) this.movementState);
        }
        this.animIndex = animFor((short) this.movementState);
        refreshAnim();
        this.vars[1] = 8;
        if (!isPathClear(this.attrs[15], 0, 0)) {
            this.stepCount++;
        }
        switch (this.attrs[15]) {
        case 0:
            if (this.homeX < this.targetX) {
                this.attrs[8] = this.targetX;
                break;
            }
            break;

        case 1:
            if (this.homeX > this.targetX) {
                this.attrs[8] = this.targetX;
            }
            break;

        case 2:
            if (this.homeY < this.targetY) {
                this.attrs[9] = this.targetY;
            }
            break;

        case 3:
            if (this.homeY > this.targetY) {
                this.attrs[9] = this.targetY;
            }
            break;
        }
        if (this.stepCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            setState((short) 0);
            setFacing(this.pendingDir);
            this.animIndex = animFor(this.pendingDir);
            refreshAnim();
            if (hasFlag(2048)) {
                applyFlag(2048);
                Actor.activeCount--;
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
        if ((animation = getAnimation()) == null) {
            return;
        }
        boolean flip = this.attrs.length > 16 ? this.attrs[16] == 0 : this.hasFlag(1);
        animation.drawFrame(graphics, this.attrs[7], this.frames[0], x, y, flip);
        if (!this.hasFlag(8192)) {
            drawStatus(graphics, x, y - 50);
        }
    }

    // applyState
    // Paramètros: nenhum
    // Descrição: Alterna flag de estado
    public final void applyState() {
        if (this.attrs[3] == 100) {
            super.applyFlag(stateTable[1][0]);
            return;
        }
        super.applyFlag(stateTable[this.attrs[3]][0]);
    }

    // isBlocked
    // Paramètros: nenhum
    public final boolean isBlocked() {
        return false;
    }

    // getAnimationFrames
    // Paramètros: nenhum
    public final byte[][] getAnimationFrames() {
        return (byte[][]) null;
    }

    // isFinished
    // Paramètros: nenhum
    public final boolean isFinished() {
        return false;
    }
}
