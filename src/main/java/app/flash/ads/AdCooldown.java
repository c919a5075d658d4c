/*
 * Holds a shared flag that blocks interstitial ads for a fixed time after one is dismissed.
 * startCooldown starts a thread that sets cooling, sleeps twenty steps of 6000 ms (120 s), then
 * clears it. cooldownActive makes a call during a running cooldown return without extending it.
 */
package app.flash.ads;

public class AdCooldown {

    /**
     * Volatile because the cooldown thread writes it while other threads read it through
     * isCooling.
     */
    public volatile boolean cooling = false;
    public volatile boolean cooldownActive = false;

    public AdCooldown() {
    }

    public static class AdCooldownHolder {
        public static final AdCooldown INSTANCE = new AdCooldown();

        public static AdCooldown getInstance() {
            return INSTANCE;
        }
    }

    public static AdCooldown getInstance() {
        return AdCooldownHolder.getInstance();
    }

    public boolean isCooling() {
        return cooling;
    }

    public void setCooling(boolean cooling) {
        this.cooling = cooling;
    }

    public void startCooldown() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (cooldownActive) {
                    return;
                }

                cooldownActive = true;
                setCooling(true);

                try {
                    for (int i = 0; i < 20; i++) {
                        Thread.sleep(6000);
                    }
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                } finally {
                    // In finally, so an interrupted sleep still ends the cooldown.
                    setCooling(false);
                    cooldownActive = false;
                    DebugLog.log("ad cooling end " + System.currentTimeMillis());
                }

            }
        }).start();

    }
}
