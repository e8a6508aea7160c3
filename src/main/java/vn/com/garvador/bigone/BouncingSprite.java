/*
 * Scrolls posX left in 8-pixel steps and then loops it back, for items whose limit exceeds the
 * room between the start position and bound. reset stores the start position, limit and bound and
 * stops motion. onHide decides whether motion is needed and starts it with a 1 s pause. onTick
 * then steps until posX + limit passes below bound, holds for 1 s, jumps back to the start and
 * pauses for 5 s.
 */
package vn.com.garvador.bigone;

import unnamed.ListItem;

public abstract class BouncingSprite implements ListItem {
    private int frameIndex;
    protected int posX;
    private int elapsed;
    private boolean running;
    private int limit;
    private int pauseTimer;
    private int dropTimer;
    private boolean pausing;
    private boolean dropping;
    private int baseX;
    private int bound;

    public final void onTick(long delta) {
        if (running) {
            elapsed += delta;
            if (elapsed >= 1000) {
                elapsed = 0;
            }
            // elapsed stays in 0..999, so the frame is 0, 1 or 2 and posX moves at most three
            // times per second; for example, elapsed 400 gives frame 1.
            int newFrame = 3 * elapsed / 1000;
            if (newFrame != frameIndex) {
                frameIndex = newFrame;
                if (!pausing && !dropping) {
                    posX -= 8;
                    if (posX + limit < bound) {
                        // Once the right end passes bound, stepping stops and a 1 s hold runs
                        // before the jump back to baseX.
                        dropTimer = 1000;
                        dropping = true;
                    }
                    GameApp.resetRepaintTimer();
                }
            }
            if (pausing) {
                if (pauseTimer > 0) {
                    pauseTimer -= delta;
                } else {
                    pauseTimer = 0;
                    pausing = false;
                }
            }
            if (dropping) {
                if (dropTimer > 0) {
                    dropTimer -= delta;
                } else {
                    posX = baseX;
                    dropTimer = 0;
                    dropping = false;
                    pausing = true;
                    pauseTimer = 5000;
                    GameApp.resetRepaintTimer();
                }
            }
        }
    }

    public final void reset(int limit, int posX, int bound) {
        elapsed = 0;
        running = false;
        this.posX = posX;
        this.limit = limit;
        baseX = posX;
        this.bound = bound;
    }

    public final void onHide() {
        elapsed = 0;
        int base = baseX;
        // Motion runs only when limit exceeds bound - baseX; for example, baseX 10, bound 100 and
        // limit 150 runs, since 150 > 90.
        if (limit > bound - base) {
            running = true;
            pauseTimer = 1000;
            dropTimer = 0;
            pausing = true;
            dropping = false;
        } else {
            running = false;
        }
        posX = base;
    }
}
