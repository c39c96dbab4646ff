/**
 * Evaluates a stage goal on each update with two tests: a success test, where every enabled
 * condition must hold, and a failure test, where any one enabled condition is enough. initialize
 * copies the condition ranges from stats into params, and updateLogic reads them back. It counts
 * live actors in Game's near, far and other index lists and checks each count, or the stage tick
 * count, with Game.inRange. The result goes into the static triggerState (1 success, -1 failure, 0
 * neither) before fireTrigger runs, so other code can read which way the trigger went.
 */
public final class EventTrigger extends Actor {
    public static byte triggerState;

    // initialize
    // Paramètros: nenhum
    // Descrição: Inicializa eventTrigger e aplica flag das condicoes
    public final void initialize() {
        // Success conditions live in params 19 to 26 and failure conditions in 28 to 35, each as a
        // pair passed to Game.inRange; a first value of -1 turns that condition off.
        this.params = new short[37];
        this.params[14] = this.stats[15];
        this.params[15] = this.stats[16];
        this.params[16] = this.stats[17];
        this.params[17] = this.stats[18];
        this.params[18] = 0;
        this.params[19] = this.stats[19];
        // Tick bounds are rescaled by 60000 over Game.tempo; for example, a stored 2 with a tempo
        // of 1000 becomes 120.
        this.params[20] = (short) (this.stats[20] * 60000 / Game.tempo);
        this.params[21] = this.stats[21];
        this.params[22] = this.stats[22];
        this.params[23] = this.stats[23];
        this.params[24] = this.stats[24];
        this.params[25] = this.stats[25];
        this.params[26] = this.stats[26];
        this.params[27] = 0;
        this.params[28] = this.stats[27];
        this.params[29] = (short) (this.stats[28] * 60000 / Game.tempo);
        this.params[30] = this.stats[29];
        this.params[31] = this.stats[30];
        this.params[32] = this.stats[31];
        this.params[33] = this.stats[32];
        this.params[34] = this.stats[33];
        this.params[35] = this.stats[34];
        clearFlag(16);
    }

    // updateLogic
    // Paramètros: nenhum
    // Descrição: Checa as condições de sucesso e de falha e dispara o trigger
    public final boolean updateLogic() {
        boolean successMet = false;
        boolean failureMet = false;
        int liveCount = 0;
        triggerState = 0;
        // triggerState was just set to 0, so the success test runs on every call.
        if (triggerState != -1) {
            successMet = true;
            successMet &= !Game.player.hasFlag(8192);
            // With all four success conditions set to -1 the success test can never pass, so only
            // failure can fire.
            if (this.params[19] == -1 && this.params[21] == -1 && this.params[23] == -1 && this.params[25] == -1) {
                successMet = false;
            }
            if (successMet && this.params[19] != -1) {
                successMet &= Game.inRange(Game.stageTicks, this.params[19], this.params[20]);
            }
            if (successMet && this.params[21] != -1) {
                int aliveCount = 0;
                // Null slots and actors carrying flag 8192 are not counted; every count below uses
                // the same rule.
                for (int i = 0; i < Game.nearCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.nearIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.params[21], this.params[22]);
            }
            if (successMet && this.params[23] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.farCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.farIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.params[23], this.params[24]);
            }
            if (successMet && this.params[25] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.otherCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.otherIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                successMet &= Game.inRange(aliveCount, this.params[25], this.params[26]);
            }
            // Success is checked first and returns, so when both tests would pass on the same
            // update, success wins.
            if (successMet) {
                triggerState = 1;
                fireTrigger();
                return true;
            }
        }
        // Only reached when success did not fire, so triggerState is still 0 here.
        if (triggerState != 1) {
            failureMet = false;
            // The player having flag 8192 is enough for failure on its own, and each later check
            // is skipped once failure is already met.
            failureMet |= Game.player.hasFlag(8192);
            if (!failureMet && this.params[28] != -1) {
                failureMet |= Game.inRange(Game.stageTicks, this.params[28], this.params[29]);
            }
            if (!failureMet && this.params[30] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.nearCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.nearIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                failureMet |= Game.inRange(aliveCount, this.params[30], this.params[31]);
            }
            if (!failureMet && this.params[32] != -1) {
                liveCount = 0;
                for (int i = 0; i < Game.farCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.farIndex[i]]) != null && !actor.hasFlag(8192)) {
                        liveCount++;
                    }
                }
                failureMet |= Game.inRange(liveCount, this.params[32], this.params[33]);
            }
            if (!failureMet && this.params[34] != -1) {
                int aliveCount = 0;
                for (int i = 0; i < Game.otherCount; i++) {
                    Actor actor;
                    if ((actor = Game.actors[Game.otherIndex[i]]) != null && !actor.hasFlag(8192)) {
                        aliveCount++;
                    }
                }
                failureMet |= Game.inRange(aliveCount, this.params[34], this.params[35]);
            }
            if (failureMet) {
                triggerState = -1;
                fireTrigger();
                return true;
            }
        }
        // Neither test passed, so triggerState stays 0 and fireTrigger is not called.
        return false;
    }

    // applyState
    // Paramètros: nenhum
    public final void applyState() {
    }

    // getAnimationFrames
    // Paramètros: nenhum
    public final byte[][] getCollisionBoxes() {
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
