/*
 * Models one pop-up target bound to the digit key one above its pond index. Each update either
 * counts down a random hidden delay or counts visible frames. Paint shows the whole mouse image
 * only while the target is up. A matching key press while it is up adds 2 to the owner's score and
 * raises a scored flag that isScored reports for five updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FishPond {
        private int x;
        private int y;
        private int pondIndex;
        private boolean caught;
        private boolean active;
        private int timer;
        private int frames;
        private boolean scored;
        private int scoreTicks;
        private MouseGame owner;

        final void reset() {
            frames = 0;
            // First hidden delay, in updates: for example, nextInt giving 299 yields 299 % 150 + 1
            // = 150.
            timer = Math.abs(MouseGame.getRandom(owner).nextInt()) % 150 + 1;
            scoreTicks = 0;
            caught = false;
            active = false;
            scored = false;
        }

        FishPond(MouseGame game, int x, int y, int pondIndex) {
            owner = game;
            active = false;
            this.x = x;
            this.y = y;
            this.pondIndex = pondIndex;
            reset();
        }

        final void paint(Graphics graphics) {
            if (active) {
                graphics.drawImage(MouseGame.getMouseImage(owner), x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // 未激活时只绘制图像的一部分
            graphics.setClip(x,
                             y + 9,
                             MouseGame.getMouseImage(owner).getWidth(),
                             14);
            graphics.drawImage(MouseGame.getMouseImage(owner),
                               x,
                               y + 9,
                               Graphics.TOP | Graphics.LEFT);
            // Restores the full 240 by 320 clip so later drawing is not cut down to this strip.
            graphics.setClip(0, 0, 240, 320);
        }

        final void update() {
            if (!active) {
                timer--;
                if (timer == 0) {
                    active = true;
                    // Arms the next hidden delay at once, though it only counts down after the
                    // target hides: for example, 300 % 145 + 5 = 15 updates.
                    timer = Math.abs(MouseGame.getRandom(owner).nextInt()) % 145 + 5;
                }
            } else {
                frames++;
                // A catch hides the target on the next update instead of waiting out all 20
                // frames.
                if (frames == 20 || caught) {
                    active = false;
                    caught = false;
                    frames = 0;
                }
            }
            // Runs whether or not the target is up, so the flag clears five updates after a catch.
            if (scored) {
                scoreTicks++;
                if (scoreTicks == 5) {
                    scored = false;
                    scoreTicks = 0;
                }
            }
        }

        final void onKey(int keyCode) {
            // A caught fish hides on the next update, so a second press before then misses.
            if (active && !caught &&
                pondIndex == keyCode - '1') {
                caught = true;
                scored = true;
                MouseGame.setScore(owner, MouseGame.getScoreOf(owner) + 2);
            }
        }

        static boolean isScored(FishPond pond) {
            return pond.scored;
        }

        static int getX(FishPond pond) {
            return pond.x;
        }

        static int getY(FishPond pond) {
            return pond.y;
        }

    }
