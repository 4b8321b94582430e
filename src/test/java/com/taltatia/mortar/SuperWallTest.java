/*
 * Robolectric tests that drive the SuperWall plug-in's static entry points the way a Unity game
 * would. Each test checks four things: the messages captured by UnityPlayer, the state of the
 * Superwall singleton, the activity's content view, and the log lines under the "SuperWall" tag.
 * Every test starts from setUp, which binds a fresh activity, configures with pk_test, drains the
 * main looper and clears the shared message list. Work the plug-in posts to the main thread is
 * only seen after idle(). Purchases run on another thread, so those tests poll with waitFor before
 * asserting.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.ProductDetails;
import com.superwall.sdk.Superwall;
import com.superwall.sdk.analytics.superwall.SuperwallEvent;
import com.superwall.sdk.analytics.superwall.SuperwallEventInfo;
import com.superwall.sdk.delegate.PurchaseResult;
import com.superwall.sdk.delegate.RestorationResult;
import com.superwall.sdk.delegate.SubscriptionStatus;
import com.superwall.sdk.delegate.SuperwallDelegate;
import com.superwall.sdk.paywall.vc.PaywallView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SuperWallTest {

    /**
     * Register("launch") fires the trigger with only trigger_name in its params, so the JSON
     * carries that one key.
     */
    private static final String TRIGGER_FIRE = "SuperwallOnTriggerFire:{\"trigger_name\":\"launch\"}";

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so android.R.id.content
        // exists for the paywall to be added to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SuperWall.SetActivity(activity));
        assertTrue(SuperWall.Initialize("pk_test"));
        // Configure logs from a coroutine on the main scope, so the configure line reaches the log
        // only once the looper is drained.
        idle();
        // These statics live across tests, so the presented flag and the messages are reset to
        // give each test the same start.
        SuperWall.s_paywallPresented = false;
        UnityPlayer.clear();
    }

    @Test
    public void setActivityAndInitializeNeedAnActivity() throws Exception {
        assertFalse(SuperWall.SetActivity(null));
        // Clearing the private activity field by reflection leaves Initialize with no activity,
        // and it must then return false.
        privateField("s_activity").set(null, null);
        assertFalse(SuperWall.Initialize("pk_none"));

        assertTrue(SuperWall.SetActivity(activity));
        assertTrue(SuperWall.Initialize("pk_again"));
        idle();
        // The default log level is warn, and lower levels are dropped before the delegate. An info
        // line appearing here means the plug-in lowered that level.
        assertTrue(log().contains("[info] SW : configure => Configured with key pk_again"));
    }

    @Test
    public void subscriptionStatusCodesAndActiveUsersSkipThePaywall() throws Exception {
        // Codes map in order: 1 to INACTIVE, 7 to UNKNOWN, 0 to ACTIVE. The loop ends on ACTIVE,
        // so the Register below sees a subscribed user.
        int[] codes = {1, 7, 0};
        SubscriptionStatus[] statuses = {SubscriptionStatus.INACTIVE, SubscriptionStatus.UNKNOWN, SubscriptionStatus.ACTIVE};
        for (int i = 0; i < codes.length; i++) {
            SuperWall.SetSubscriptionStatus(codes[i]);
            assertEquals(statuses[i], superwall().getSubscriptionStatus().getValue());
        }

        SuperWall.Register("launch");
        idle();
        // A subscribed user gets only the skip status: no trigger message and no view added.
        assertEquals(List.of("SuperwallPresentStatus:skip"), sent());
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void userAttributesReachSuperwall() {
        SuperWall.SetUserAttribute("role", "dev");
        SuperWall.SetUserAttribute("level", 3);
        // setUserAttributes merges into the existing map, so both calls' keys end up together.
        assertEquals(Map.of("role", "dev", "level", 3), superwall().getUserAttributes());
    }

    @Test
    public void registerShowsThePaywallOverTheActivityOnce() throws Exception {
        PaywallView paywall = register();
        assertEquals(List.of(TRIGGER_FIRE, "SuperwallSetPresented:yes"), sent());
        assertEquals(1, content().getChildCount());
        // The paywall is three parents below the content view, not added to it directly.
        assertSame(content(), paywall.getParent().getParent().getParent());
        // The activity provider supplies the activity, so the paywall is built on it rather than
        // on the application context.
        assertSame(activity, paywall.getContext());

        // The overlay is already shown: showing another one fails.
        UnityPlayer.clear();
        // The trigger still fires, but the plug-in answers error and sends no second presented
        // message.
        register();
        assertEquals(List.of(TRIGGER_FIRE, "SuperwallPresentStatus:error"), sent());
    }

    @Test
    public void dismissTakesThePaywallDownAndRegisterShowsItAgain() throws Exception {
        register();
        SuperWall.Dismiss();
        idle();
        assertEquals(0, content().getChildCount());
        // destroyed() clears paywallView only when the destroyed view is the current one.
        assertNull(superwall().getPaywallView());

        register();
        assertEquals(1, content().getChildCount());
        // Dismiss(true) reports "hide" where Dismiss() reports "no".
        SuperWall.Dismiss(true);
        idle();
        assertEquals(0, content().getChildCount());
        assertEquals(List.of(TRIGGER_FIRE, "SuperwallSetPresented:yes", "SuperwallSetPresented:no",
                TRIGGER_FIRE, "SuperwallSetPresented:yes", "SuperwallSetPresented:hide"), sent());
    }

    @Test
    public void purchaseIsHandedToTheGameWithTheRetryPopupWhilePending() throws Exception {
        SuperWall.SetPopupInfo("Pending", "Still buying", "Retry");
        PaywallView paywall = register();
        UnityPlayer.clear();

        // purchase runs on Dispatchers.IO, so this thread polls for the popup message while the
        // controller waits. SetPurchaseStatus(0) then releases it as Purchased.
        var purchase = paywall.purchase(new ProductDetails("gems"), "monthly", "intro");
        waitFor("SuperwallPopupInfoOkButton:hola");
        SuperWall.SetPurchaseStatus(0);
        assertTrue(purchase.get(10, TimeUnit.SECONDS) instanceof PurchaseResult.Purchased);
        idle();

        assertEquals(List.of("SuperwallStartPurchase:gems:intro:monthly", "SuperwallUpdate:hola",
                "SuperwallPopupInfoOkButton:hola", "SuperwallSetPresented:hide"),
                sent().stream().distinct().collect(Collectors.toList()));
        // Purchased calls onFinished with shouldDismiss true, which takes the paywall down once
        // the looper runs.
        assertEquals(0, content().getChildCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pending", shadowOf(dialog).getTitle().toString());
        assertEquals("Still buying", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void purchaseCancelledByTheGameLeavesThePaywallUp() throws Exception {
        PaywallView paywall = register();
        UnityPlayer.clear();

        // The null base plan and offer become empty fields, giving "gems::".
        var purchase = paywall.purchase(new ProductDetails("gems"), null, null);
        waitFor("SuperwallStartPurchase:gems::");
        // Status 2 resolves as Cancelled. onFinished is not called, so the paywall stays in the
        // content view.
        SuperWall.SetPurchaseStatus(2);
        assertTrue(purchase.get(10, TimeUnit.SECONDS) instanceof PurchaseResult.Cancelled);
        idle();

        assertEquals(List.of("SuperwallStartPurchase:gems::"),
                sent().stream().filter(m -> !m.startsWith("SuperwallUpdate:")).collect(Collectors.toList()));
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void restoreIsRestored() throws Exception {
        PaywallView paywall = register();
        assertTrue(paywall.restore().get(10, TimeUnit.SECONDS) instanceof RestorationResult.Restored);
    }

    @Test
    public void customActionsSendTheirMessageAndDismissOnlyWhileShown() throws Exception {
        // Map.of has no set order, so each action registers a fresh paywall and takes it down
        // before the next one.
        Map<String, List<String>> actions = Map.of(
                "CloseSuperwall", List.of("SuperwallOnClose:CloseSuperwall", "SuperwallSetPresented:no"),
                "login", List.of("SuperwallOnShowLogin:dummy", "SuperwallSetPresented:hide"),
                "show_rib", List.of("SuperwallOnShowRIB:dummy", "SuperwallSetPresented:hide"),
                "startGuestAccess", List.of("SuperwallOnStartGuest:dummy", "SuperwallSetPresented:no"),
                "openSupport", List.of("SuperwallOnOpenSupport:dummy"),
                "restorePurchases", List.of("SuperwallOnRestorePurchases:dummy", "SuperwallSetPresented:hide"),
                "redeem", List.of(),
                "unknown", List.of());
        PaywallView paywall = null;
        for (Map.Entry<String, List<String>> action : actions.entrySet()) {
            paywall = register();
            UnityPlayer.clear();
            paywall.customAction(action.getKey());
            idle();
            assertEquals(action.getKey(), action.getValue(), sent());
            // openSupport, redeem and unknown leave the paywall up. Registering again while it is
            // shown would give an error, so it is dismissed here.
            if (superwall().getPaywallView() != null) {
                SuperWall.Dismiss();
                idle();
            }
        }
        assertTrue(log().contains("Unknown Superwall custom action: unknown"));

        UnityPlayer.clear();
        // The last paywall has already been taken down, so a close action on it must send nothing.
        paywall.customAction("CloseSuperwall");
        assertEquals(List.of(), sent());
    }

    @Test
    public void triggerFireSendsItsParamsAsJsonAndOtherEventsNothing() throws Exception {
        SuperwallDelegate delegate = javaDelegate();
        // The extra "other" key is dropped, and the three known keys come out in the order
        // variant, experiment, trigger name.
        delegate.handleSuperwallEvent(new SuperwallEventInfo(new SuperwallEvent.TriggerFire(),
                Map.of("trigger_name", "launch", "variant_id", "v1", "experiment_id", "e1", "other", "x")));
        // An anonymous event type is not a trigger fire and sends nothing.
        delegate.handleSuperwallEvent(new SuperwallEventInfo(new SuperwallEvent() {}, Map.of("trigger_name", "launch")));
        assertEquals(List.of("SuperwallOnTriggerFire:{\"trigger_name\":\"launch\",\"variant_id\":\"v1\",\"experiment_id\":\"e1\"}"), sent());
    }

    @Test
    public void superwallLogLinesAndCallbacksReachTheLogThroughTheJavaDelegateOnly() throws Exception {
        // Status 1 changes the fresh instance's status from UNKNOWN to INACTIVE, which is what
        // makes subscriptionStatusDidChange fire.
        SuperWall.SetSubscriptionStatus(1);
        register();
        SuperWall.Dismiss();
        idle();
        SuperwallDelegate delegate = javaDelegate();
        // These two callbacks are called on the delegate directly, since no paywall code reaches
        // them here.
        delegate.paywallWillOpenURL(new URL("https://example.com/terms"));
        delegate.paywallWillOpenDeepLink(Uri.parse("game://store"));

        String log = log();
        assertTrue(log.contains("[info] SW : configure => Configured with key pk_test"));
        assertTrue(log.contains("[info] SW : paywall => Paywall for launch"));
        for (String callback : List.of("SubscriptionStatusDidChange", "WillPresentPaywall", "DidPresentPaywall",
                "WillDismissPaywall", "DidDismissPaywall", "PaywallWillOpenURL", "PaywallWillOpenDeepLink")) {
            // Superwall keeps one delegate, the one set last, so only the Java delegate's log
            // prefix may appear.
            assertTrue(callback, log.contains("SuperWall.Java" + callback + "("));
            assertFalse(callback, log.contains("SuperWall.Kotlin" + callback + "("));
        }
    }

    private PaywallView register() throws InterruptedException {
        SuperWall.Register("launch");
        idle();
        // This is the view getPaywall stored. Its destroyed() clears it only while it is still the
        // current one.
        return superwall().getPaywallView();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static Superwall superwall() {
        return Superwall.Companion.getInstance();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Unity messages sent to the game's object, each as "method:arg". */
    private static List<String> sent() {
        return UnityPlayer.messages().stream()
                .map(m -> m.replaceFirst("^taltatiaPlusSystem\\.", ""))
                .collect(Collectors.toList());
    }

    private static void waitFor(String message) throws InterruptedException {
        // The wait is at most 1000 sleeps of 10 ms, about 10 s. A timeout does not fail here; the
        // assertions after it do.
        for (int i = 0; i < 1000 && !sent().contains(message); i++) {
            Thread.sleep(10);
        }
    }

    private static String log() {
        return ShadowLog.getLogsForTag("SuperWall").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /** The delegate that Initialize sets last, as Superwall calls it. */
    private static SuperwallDelegate javaDelegate() throws Exception {
        // The field is static, so it is read with a null receiver.
        return (SuperwallDelegate) privateField("s_superwallDelegateJava").get(null);
    }

    private static Field privateField(String name) throws NoSuchFieldException {
        // getDeclaredField finds private fields declared on SuperWall itself, not inherited ones.
        Field field = SuperWall.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
