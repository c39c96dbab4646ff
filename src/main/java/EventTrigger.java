public final class EventTrigger extends Actor {
    public static byte triggerState;

    // initialize
    // Paramètros: nenhum
    // Descrição: Inicializa eventTrigger e aplica flag das condicoes
    public final void initialize() {
        this.vars = new short[37];
        this.vars[14] = this.attrs[15];
        this.vars[15] = this.attrs[16];
        this.vars[16] = this.attrs[17];
        this.vars[17] = this.attrs[18];
        this.vars[18] = 0;
        this.vars[19] = this.attrs[19];
        this.vars[20] = (short) (this.attrs[20] * 60000 / Game.tempo);
        this.vars[21] = this.attrs[21];
        this.vars[22] = this.attrs[22];
        this.vars[23] = this.attrs[23];
        this.vars[24] = this.attrs[24];
        this.vars[25] = this.attrs[25];
        this.vars[26] = this.attrs[26];
        this.vars[27] = 0;
        this.vars[28] = this.attrs[27];
        this.vars[29] = (short) (this.attrs[28] * 60000 / Game.tempo);
        this.vars[30] = this.attrs[29];
        this.vars[31] = this.attrs[30];
        this.vars[32] = this.attrs[31];
        this.vars[33] = this.attrs[32];
        this.vars[34] = this.attrs[33];
        this.vars[35] = this.attrs[34];
        applyFlag(16);
    }

    // updateLogic
    // Paramètros: nenhum
    // Descrição: Checa as condições de sucesso e de falha e dispara o trigger
    public final boolean updateLogic() {
        boolean successMet = false;
        boolean failureMet = false;
        int liveCount = 0;
        triggerState = 0;
        if (triggerState != -1) {
            successMet = true;
            successMet &= !Game.hero.hasFlag(8192);
            if (this.vars[19] == -1 && this.vars[21] == -1 && this.vars[23] == -1 && this.vars[25] == -1) {
                successMet = false;
            }
            if (successMet && this.vars[19] != -1) {
                successMet &= Game.inRange(Game.playerLevel, this.vars[19], this.vars[20]);
            }
            if (successMet && this.vars[21] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.nearCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.nearIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.vars[21], this.vars[22]);
            }
            if (successMet && this.vars[23] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.farCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.farIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.vars[23], this.vars[24]);
            }
            if (successMet && this.vars[25] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.otherCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.otherIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.vars[25], this.vars[26]);
            }
            if (successMet) {
                triggerState = 1;
                fireTrigger();
                return true;
            }
        }
        if (triggerState != 1) {
            failureMet = false;
            failureMet |= Game.hero.hasFlag(8192);
            if (!failureMet && this.vars[28] != -1) {
                failureMet |= Game.inRange(Game.playerLevel, this.vars[28], this.vars[29]);
            }
            if (!failureMet && this.vars[30] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.nearCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.nearIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                failureMet |= Game.inRange(aliveCount, this.vars[30], this.vars[31]);
            }
            if (!failureMet && this.vars[32] != -1) {
                liveCount = 0;
                for (int i = 0; i < Game.farCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.farIndex[i]]) != null && !actor.hasFlag(8192)) {
                        liveCount++;
                    }
                }
                failureMet |= Game.inRange(liveCount, this.vars[32], this.vars[33]);
            }
            if (!failureMet && this.vars[34] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.otherCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.otherIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                failureMet |= Game.inRange(aliveCount, this.vars[34], this.vars[35]);
            }
            if (failureMet) {
                triggerState = -1;
                fireTrigger();
                return true;
            }
        }
        return false;
    }

    // applyState
    // Paramètros: nenhum
    public final void applyState() {
    }

    // getAnimationFrames
    // Paramètros: nenhum
    public final byte[][] getAnimationFrames() {
        return (byte[][]) null;
    }

    // isBlocked
    // Paramètros: nenhum
    public final boolean isBlocked() {
        return false;
    }

    // isFinished
    // Paramètros: nenhum
    public final boolean isFinished() {
        return false;
    }
}
