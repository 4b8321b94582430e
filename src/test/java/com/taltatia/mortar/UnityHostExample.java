package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.superwall.sdk.Superwall;
import com.superwall.sdk.delegate.PurchaseResult;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The plug-in's start: does Unity's part as a game would, and prints each Unity message that the plug-in
 * sends. Run it with {@code mvn test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() throws Exception {
        // Unity's player activity, then the game's Awake().
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuperWall.SetActivity(activity);
        SuperWall.Initialize("pk_example");
        SuperWall.SetPopupInfo("Purchase pending", "The store is still working on it.", "Retry");
        SuperWall.SetSubscriptionStatus(1);
        SuperWall.SetUserAttribute("role", "dev");
        SuperWall.SetUserAttribute("level", 3);

        SuperWall.Register("launch");
        runMainThread();

        // The user taps buy on the paywall; the game takes the purchase when the plug-in hands it over.
        CompletableFuture<PurchaseResult> purchase = Superwall.Companion.getInstance().getPaywallView()
                .purchase(new ProductDetails("gems_100"), "monthly", "intro");
        waitForMessage("SuperwallUpdate");
        SuperWall.SetPurchaseStatus(0);
        System.out.println("Purchase: " + purchase.get(10, TimeUnit.SECONDS).getClass().getSimpleName());
        runMainThread();
        System.out.println("Retry popup: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The user closes the paywall of the next event.
        SuperWall.Register("launch");
        runMainThread();
        Superwall.Companion.getInstance().getPaywallView().customAction("CloseSuperwall");
        runMainThread();
    }

    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForMessage(String method) throws InterruptedException {
        while (UnityPlayer.messages().stream().noneMatch(m -> m.startsWith("taltatiaPlusSystem." + method + ":"))) {
            Thread.sleep(10);
        }
    }
}
