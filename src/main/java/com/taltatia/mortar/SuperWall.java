package com.taltatia.mortar;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.superwall.sdk.Superwall;
import com.superwall.sdk.analytics.superwall.SuperwallEvent;
import com.superwall.sdk.analytics.superwall.SuperwallEventInfo;
import com.superwall.sdk.delegate.PurchaseResult;
import com.superwall.sdk.delegate.RestorationResult;
import com.superwall.sdk.delegate.SubscriptionStatus;
import com.superwall.sdk.delegate.SuperwallDelegate;
import com.superwall.sdk.delegate.SuperwallDelegateJava;
import com.superwall.sdk.logger.LogLevel;
import com.superwall.sdk.models.config.FeatureGatingBehavior;
import com.superwall.sdk.paywall.presentation.PaywallCloseReason;
import com.superwall.sdk.paywall.presentation.PaywallInfo;
import com.superwall.sdk.paywall.presentation.internal.state.PaywallResult;
import com.superwall.sdk.paywall.presentation.internal.state.PaywallSkippedReason;
import com.superwall.sdk.paywall.vc.PaywallView;
import com.superwall.sdk.paywall.vc.delegate.PaywallLoadingState;
import com.unity3d.player.UnityPlayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

/**
 * Base bridge to the Super Wall junction that allows Unity code to access Superwall's functionality.
 */
public class SuperWall {

    private static final String KLASS = SuperWall.class.getSimpleName();

    private static final String PREFIX = "SW ";
    private static final String TAG = "SuperWall";

    private static void MyUnitySendMessage(String method, String arg) {
        UnityPlayer.UnitySendMessage("taltatiaPlusSystem", method, arg);
    }

    private static Activity s_activity;

    /**
     * <p>Sets the current activity on which paywalls will be presented.</p>
     * <p>For games written in Unity, call this method immediately after creating the instance of the Unity Player.</p>
     * @param activity The current activity.
     * @return True if the activity is successfully set, False otherwise.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * // Create Unity Player
     * UnityPlayer.Load(this, savedInstanceState);
     * UnityPlayer.UiLowProfile();
     * UnityPlayer.InitJni(this);
     * UnityPlayer.KillSplash();
     * UnityPlayerView = UnityPlayer.GetView();
     * <strong>SuperWall.SetActivity(UnityPlayer.CurrentActivity);</strong>
     * </code></pre>
     */
    public static boolean SetActivity(Activity activity) {
        String traceSig = GetTraceSignature("SetActivity", activity);
        LogTraceEnter(traceSig);

        boolean ok;
        if (activity == null) {
            Log.e(TAG, String.format("[ERROR] %s: Cannot set activity to <null>", PREFIX));
            ok = false;
        } else {
            s_activity = activity;
            ok = true;
        }

        LogTraceExit(traceSig);

        return ok;
    }

    /**
     * <p>Initializes the plugin.</p>
     * <p>To initialize the plugin, you need to know your public API key, which can be found in the Superwall dashboard under the settings tab. Call this method as early as possible.</p>
     * <p>For games written in Unity, call this method in Awake() or Start().</p>
     * @param apiKey Your public API key. You can find it in the Superwall dashboard under the settings tab.
     * @return True if the SDK is successfully initialized, False otherwise.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     <strong>Superwall.Initialize(apiKey)</strong>;
     * }
     * </code></pre>
     */
    public static boolean Initialize(String apiKey) {
        String traceSig = GetTraceSignature("Initialize");
        LogTraceEnter(traceSig);

        boolean ok;
        try {
            Configure(apiKey);
            ok = true;
        } catch (Exception exception) {
            Log.e(TAG, String.format("[ERROR] %s: Cannot initialize Superwall", PREFIX), exception);
            ok = false;
        }

        LogTraceExit(traceSig);

        return ok;
    }

    /**
     * <p>Sets the title, message, and positive button of the retry dialog that pop-ups when there is purchase problem.</p>
     * @param title The title of the retry dialog.
     * @param message The message of the retry dialog.
     * @param ok The positive button of the retry dialog.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     Superwall.Initialize(apiKey);
     *     <strong>Superwall.SetPopupInfo("Title", "Message", "Ok")</strong>;
     * }
     * </code></pre>
     */
    public static void SetPopupInfo(String title, String message, String ok) {
        String traceSig = GetTraceSignature("SetPopupInfo", title, message, ok);
        LogTraceEnter(traceSig);

        s_popupTitle = title;
        s_popupMessage = message;
        s_popupOk = ok;
        s_popupStatus = 1;

        LogTraceExit(traceSig);
    }

    /**
     * <p>Sets the subscription status of the user.</p>
     * <p>Superwall automatically determines the subscription status based on the user's receipts. However, if you have your own system of verifying purchases, you can use this method to set the subscription status manually.</p>
     * @param subscriptionStatus - 0: the user is <code>ACTIVE</code>. - 1: the user is <code>INACTIVE</code>. - otherwise: Superwall will determine the status based on receipts. This is the default behavior.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     Superwall.Initialize(apiKey);
     *     <strong>Superwall.SetSubscriptionStatus(1) // Inactive</strong>
     * }
     * </code></pre>
     */
    public static void SetSubscriptionStatus(int subscriptionStatus) {
        String traceSig = GetTraceSignature("SetSubscriptionStatus", subscriptionStatus);
        LogTraceEnter(traceSig);

        switch (subscriptionStatus) {
            case 0:
                SetSubscriptionStatus(SubscriptionStatus.ACTIVE);
                break;
            case 1:
                SetSubscriptionStatus(SubscriptionStatus.INACTIVE);
                break;
            default:
                SetSubscriptionStatus(SubscriptionStatus.UNKNOWN);
                break;
        }

        LogTraceExit(traceSig);
    }

    /**
     * <p>Sets a custom assign attribute for the user.</p>
     * @param key The key for the attribute.
     * @param value The value of the attribute.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     Superwall.Initialize(apiKey);
     *     Superwall.SetSubscriptionStatus(1) // Inactive
     *     <strong>Superwall.SetUserAttribute("role", "dev")</strong>;
     * }
     * </code></pre>
     */
    public static void SetUserAttribute(String key, int value) {
        String traceSig = GetTraceSignature("SetUserAttribute", key, value);
        LogTraceEnter(traceSig);

        SetUserAttributes(Map.of(key, value));

        LogTraceExit(traceSig);
    }

    /**
     * <p>Sets a custom assign attribute for the user.</p>
     * @param key The key for the attribute.
     * @param value The value of the attribute.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     Superwall.Initialize(apiKey);
     *     Superwall.SetSubscriptionStatus(1) // Inactive
     *     <strong>Superwall.SetUserAttribute("role", "dev")</strong>;
     * }
     * </code></pre>
     */
    public static void SetUserAttribute(String key, String value) {
        String traceSig = GetTraceSignature("SetUserAttribute", key, value);
        LogTraceEnter(traceSig);

        SetUserAttributes(Map.of(key, value));

        LogTraceExit(traceSig);
    }

    /**
     * <p>This method is the publicly accessible method for registering an event and presenting a paywall.</p>
     * <p>You use this method to register events in your code and potentially present a a paywall as defined by the event's trigger. An example of an event might be <em>app_launch</em> or <em>campaign_trigger</em>.</p>
     * @param eventName The name of the event to register.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Awake() {
     *     string apiKey = "pk_YOUR_PUBLIC_API_KEY"
     *     Superwall.Initialize(apiKey);
     *     Superwall.SetSubscriptionStatus(1) // Inactive
     *     Superwall.SetUserAttribute("role", "dev");
     *     <strong>Superwall.Register("launch")</strong>;
     * }
     * </code></pre>
     */
    public static void Register(String eventName) throws InterruptedException {
        String traceSig = GetTraceSignature("Register", eventName);
        LogTraceEnter(traceSig);

        Register(eventName, null, new SuperWallKt.PaywallEvents() {
            @Override
            public void onPresent(@NonNull PaywallInfo info) {
                s_paywallPresented = true;
                SuperWall.MyUnitySendMessage("SuperwallSetPresented", "yes");
            }

            @Override
            public void onSkip(@NonNull PaywallSkippedReason reason) {
                SuperWall.MyUnitySendMessage("SuperwallPresentStatus", "skip");
                if (reason instanceof PaywallSkippedReason.Holdout) {
                    // The user was assigned to a holdout group.
                } else if (reason instanceof PaywallSkippedReason.NoRuleMatch) {
                    // The user didn't match any rules to be shown the paywall.
                } else if (reason instanceof PaywallSkippedReason.UserIsSubscribed) {
                    // The user is already subscribed.
                } else if (reason instanceof PaywallSkippedReason.EventNotFound) {
                    // The specified event wasn't found on the dashboard.
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
                SuperWall.MyUnitySendMessage("SuperwallPresentStatus", "error");
                Log.e(TAG, "Error while presenting paywall", error);
            }

            @Override
            public void launchFeature() {
            }

            @Override
            public void didFinishWithResult(@NonNull PaywallView paywall, @NonNull PaywallResult result, boolean shouldDismiss) {
                if ((result instanceof PaywallResult.Purchased) || (result instanceof PaywallResult.Restored)) {
                    // launch feature
                    launchFeature();
                } else if (result instanceof PaywallResult.Declined) {
                    // Declined: launch the feature only for a non-gated paywall that was not closed for the next paywall.
                    PaywallCloseReason closeReason = paywall.getInfo().getCloseReason();
                    FeatureGatingBehavior gatingBehavior = paywall.getInfo().getFeatureGatingBehavior();
                    if (!(closeReason instanceof PaywallCloseReason.ForNextPaywall) &&
                            (gatingBehavior instanceof FeatureGatingBehavior.NonGated)) {
                        launchFeature();

                    }
                }
            }

            @Override
            public void loadingStateDidChange(@NonNull PaywallView paywall, @NonNull PaywallLoadingState loadingState) {
                Log.d(TAG, "chanka");
            }
        });

        LogTraceExit(traceSig);
    }

    /**
     * <p>Sets the purchase status code of the purchase running in Unity.</p>
     * @param status 0 when the purchase succeeded, 1 while it is still pending, any other value cancels it.
     */
    public static void SetPurchaseStatus(int status) {
        String traceSig = GetTraceSignature("SetPurchaseStatus", status);
        LogTraceEnter(traceSig);

        s_purchaseStatus = status;

        LogTraceExit(traceSig);
    }

    /**
     * <p>Dismisses the presented paywall.</p>
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Update() {
     *     <strong>Superwall.Dismiss();</strong>
     * }
     * </code></pre>
     */
    public static void Dismiss() {
        Dismiss(false);
    }

    /**
     * <p>Handles the dismissal of a full screen view controller</p>
     * @param hide Reports the paywall to Unity as hidden rather than closed.
     * @example
     * <pre class="prettyprint"><code class="language-cs">
     * void Update() {
     *     <strong>Superwall.Dismiss();</strong>
     * }
     * </code></pre>
     */
    public static void Dismiss(boolean hide) {
	s_paywallPresented = false;
        String traceSig = GetTraceSignature("Dismiss");
        LogTraceEnter(traceSig);

        PaywallView paywallView = SuperWall.Instance().getPaywallView();
        SuperWallKt.dismiss();

        if (paywallView != null) {
            String didFinishResult = hide ? "hide" : "no";
            SuperWall.MyUnitySendMessage("SuperwallSetPresented", didFinishResult);
        }

        LogTraceExit(traceSig);
    }

    private static int s_purchaseStatus = 0;

    private static int s_popupStatus = 0;

    private static int s_retryStatus = 0;

    /**
     * <p>Purchases the specified product by handing the purchase over to Unity.</p>
     * @param activity The current activity.
     * @param productDetails The product details of the product to be purchased.
     * @param offerId The offer id of the product to be purchased.
     * @param basePlanId The base plan id of the product to be purchased.
     * @return The purchase result.
     */
    public static CompletableFuture<PurchaseResult> Purchase(Activity activity, ProductDetails productDetails, String offerId, String basePlanId) {
        String traceSig = GetTraceSignature("Purchase", activity, productDetails, offerId, basePlanId);
        LogTraceEnter(traceSig);

        CompletableFuture<PurchaseResult> result;

        result = CompletableFuture.supplyAsync(() ->
        {
            String traceSigAsync = GetTraceSignature("async<Purchase>", activity, productDetails, offerId, basePlanId);
            LogTraceEnter(traceSigAsync);

            PurchaseResult purchaseResult;

            // handle purchase in Unity
            s_purchaseStatus = 1;
            SuperWall.MyUnitySendMessage("SuperwallStartPurchase", productDetails.getProductId() + ":" +  Objects.requireNonNullElse(offerId, "") + ":" +  Objects.requireNonNullElse(basePlanId, ""));

            int status;
            while ((status = s_purchaseStatus) == 1) {
                SuperWall.MyUnitySendMessage("SuperwallUpdate", "hola");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    Log.d(TAG, String.format("[ERROR} %s: Could not sleep for 500ms", PREFIX), exception);
                }

                if (s_popupStatus != 0) {
                    s_popupStatus = 0;
                    s_retryStatus = 0;
                    ShowNativeDialog(s_popupTitle, s_popupMessage, s_popupOk);

                    while (true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException exception) {
                            Log.d(TAG, String.format("[ERROR} %s: Could not sleep for 500ms", PREFIX), exception);
                        }

                        if (s_retryStatus != 0) {
                            break;
                        }
                    }

                    SuperWall.MyUnitySendMessage("SuperwallPopupInfoOkButton", "hola");
                }
            }

            if (status == 0) {
                purchaseResult = new PurchaseResult.Purchased();
                Dismiss(true);
            } else
            {
                // cancelled is triggered if s_purchaseStatus is equal to 2 or any other values
                purchaseResult = new PurchaseResult.Cancelled();
            }

            LogTraceExit(traceSigAsync);
            return purchaseResult;
        });

        LogTraceExit(traceSig);
        return result;
    }

    private static String s_popupTitle = null;
    private static String s_popupMessage = null;
    private static String s_popupOk = null;

    /**
     * <p>Restores the user's purchases.</p>
     * @return The restoration result.
     */
    public static CompletableFuture<RestorationResult> RestorePurchases() {
        String traceSig = GetTraceSignature("RestorePurchases");
        LogTraceEnter(traceSig);

        CompletableFuture<RestorationResult> result;

        result = CompletableFuture.supplyAsync(() ->
        {
            String traceSigAsync = GetTraceSignature("async<RestorePurchases>");
            LogTraceEnter(traceSigAsync);

            RestorationResult restorationResult;

            // always success
            restorationResult = new RestorationResult.Restored();

            LogTraceExit(traceSigAsync);
            return restorationResult;
        });

        LogTraceExit(traceSig);
        return result;
    }

    private static void ShowNativeDialog(String title, String message, String okButton) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(s_activity);

        dialog.setTitle(title);
        dialog.setMessage(message);

        if (okButton == null) {
            dialog.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> s_retryStatus = 1);
        } else {
            dialog.setPositiveButton(okButton, (dialogInterface, which) -> s_retryStatus = 1);
        }

        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        s_retryStatus = 1;

        s_activity.runOnUiThread(dialog::show);
    }

    private static void DidDismissPaywall(@NonNull PaywallInfo paywallInfo) {
        String traceSig = GetTraceSignature("DidDismissPaywall", paywallInfo);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void DidPresentPaywall(@NonNull PaywallInfo paywallInfo) {
        String traceSig = GetTraceSignature("DidPresentPaywall", paywallInfo);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void HandleCustomPaywallAction(@NonNull String name) {
	if (!s_paywallPresented) {
            return;
        }
        String traceSig = GetTraceSignature("HandleCustomPaywallAction", name);
        LogTraceEnter(traceSig);

        switch (name) {
            case "CloseSuperwall":
                SuperWall.MyUnitySendMessage("SuperwallOnClose", "CloseSuperwall");
                Dismiss();
                break;
            case "redeem":
                break;
            case "login":
                SuperWall.MyUnitySendMessage("SuperwallOnShowLogin", "dummy");
                Dismiss(true);
                break;
            case "show_rib":
                SuperWall.MyUnitySendMessage("SuperwallOnShowRIB", "dummy");
                Dismiss(true);
                break;
            case "startGuestAccess":
                SuperWall.MyUnitySendMessage("SuperwallOnStartGuest", "dummy");
                Dismiss();
                break;
            case "openSupport":
                SuperWall.MyUnitySendMessage("SuperwallOnOpenSupport", "dummy");
                break;
            case "restorePurchases":
                SuperWall.MyUnitySendMessage("SuperwallOnRestorePurchases", "dummy");
                Dismiss(true);
                break;
            default:
                Log.w(TAG, String.format("%s: Unknown Superwall custom action: %s", PREFIX, name));
                break;
        }

        LogTraceExit(traceSig);
    }

    private static int level = 0;

    private static void HandleLog(@NonNull String level, @NonNull String scope, @Nullable String message, @Nullable Map<String, ?> info, @Nullable Throwable error) {
        String logEntry = String.format("[%s] %s: %s => %s", level, PREFIX, scope, message);
        Log.d(TAG, logEntry);
    }

    private static void HandleSuperwallEvent(@NonNull SuperwallEventInfo eventInfo) {
        String traceSig = GetTraceSignature("HandleSuperwallEvent", eventInfo);
        LogTraceEnter(traceSig);

        SuperwallEvent event = eventInfo.getEvent();
        if (event instanceof SuperwallEvent.TriggerFire) {
            try {
                // convert from Map<String, Object> to JSON
                JSONObject dictJson = new JSONObject();
                dictJson.put("trigger_name", eventInfo.getParams().get("trigger_name"));
                dictJson.put("variant_id", eventInfo.getParams().get("variant_id"));
                dictJson.put("experiment_id", eventInfo.getParams().get("experiment_id"));
                String stringJson = dictJson.toString();
                SuperWall.MyUnitySendMessage("SuperwallOnTriggerFire", stringJson);
            } catch (Exception ex) {
                Log.e(TAG, "TriggerFire parsing failed", ex);
            }
        }

        LogTraceExit(traceSig);
    }

    private static void SubscriptionStatusDidChange(@NonNull SubscriptionStatus status) {
        String traceSig = GetTraceSignature("SubscriptionStatusDidChange", status);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void WillDismissPaywall(@NonNull PaywallInfo paywallInfo) {
        String traceSig = GetTraceSignature("WillDismissPaywall", paywallInfo);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void WillPresentPaywall(@NonNull PaywallInfo paywallInfo) {
        String traceSig = GetTraceSignature("WillPresentPaywall", paywallInfo);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void PaywallWillOpenDeepLink(@NonNull Uri url) {
        String traceSig = GetTraceSignature("PaywallWillOpenDeepLink", url);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static void PaywallWillOpenURL(@NonNull URL url) {
        String traceSig = GetTraceSignature("PaywallWillOpenURL", url);
        LogTraceEnter(traceSig);

        LogTraceExit(traceSig);
    }

    private static final SuperwallDelegate s_superwallDelegate = new SuperwallDelegate() {
        @Override public void didDismissPaywall  (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("KotlinDidDismissPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.DidDismissPaywall  (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void didPresentPaywall  (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("KotlinDidPresentPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.DidPresentPaywall  (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void handleCustomPaywallAction(@NonNull String name) {
            String traceSig = GetTraceSignature("KotlinHandleCustomPaywallAction", name);
            LogTraceEnter(traceSig);
            SuperWall.HandleCustomPaywallAction(name);
            LogTraceExit(traceSig);
        }
        @Override public void handleLog          (@NonNull String level, @NonNull String scope, @Nullable  String message,   @Nullable Map<String, ?> info, @Nullable Throwable error) { SuperWall.HandleLog(level, scope, message, info, error); }
        @Override public void handleSuperwallEvent(@NonNull SuperwallEventInfo eventInfo) {
            String traceSig = GetTraceSignature("KotlinHandleSuperwallEvent", eventInfo);
            LogTraceEnter(traceSig);
            SuperWall.HandleSuperwallEvent(eventInfo);
            LogTraceExit(traceSig);
        }
        @Override public void subscriptionStatusDidChange(@NonNull SubscriptionStatus status) {
            String traceSig = GetTraceSignature("KotlinSubscriptionStatusDidChange", status);
            LogTraceEnter(traceSig);
            SuperWall.SubscriptionStatusDidChange(status);
            LogTraceExit(traceSig);
        }
        @Override public void willDismissPaywall (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("KotlinWillDismissPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.WillDismissPaywall (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void willPresentPaywall (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("KotlinWillPresentPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.WillPresentPaywall (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void paywallWillOpenDeepLink (@NonNull Uri url) {
            String traceSig = GetTraceSignature("KotlinPaywallWillOpenDeepLink", url);
            LogTraceEnter(traceSig);
            SuperWall.PaywallWillOpenDeepLink (url);
            LogTraceExit(traceSig);
        }
        @Override public void paywallWillOpenURL (@NonNull URL url) {
            String traceSig = GetTraceSignature("KotlinPaywallWillOpenURL", url);
            LogTraceEnter(traceSig);
            SuperWall.PaywallWillOpenURL (url);
            LogTraceExit(traceSig);
        }
    };

    private static final SuperwallDelegateJava s_superwallDelegateJava = new SuperwallDelegateJava() {
        @Override public void didDismissPaywall  (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("JavaDidDismissPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.DidDismissPaywall  (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void didPresentPaywall  (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("JavaDidPresentPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.DidPresentPaywall  (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void handleCustomPaywallAction(@NonNull String name) {
            String traceSig = GetTraceSignature("JavaHandleCustomPaywallAction", name);
            LogTraceEnter(traceSig);
            SuperWall.HandleCustomPaywallAction(name);
            LogTraceExit(traceSig);
        }
        @Override public void handleLog          (@NonNull String level, @NonNull String scope, @Nullable  String message,   @Nullable Map<String, ?> info, @Nullable Throwable error) { SuperWall.HandleLog(level, scope, message, info, error); }
        @Override public void handleSuperwallEvent(@NonNull SuperwallEventInfo eventInfo) {
            String traceSig = GetTraceSignature("JavaHandleSuperwallEvent", eventInfo);
            LogTraceEnter(traceSig);
            SuperWall.HandleSuperwallEvent(eventInfo);
            LogTraceExit(traceSig);
        }
        @Override public void subscriptionStatusDidChange(@NonNull SubscriptionStatus status) {
            String traceSig = GetTraceSignature("JavaSubscriptionStatusDidChange", status);
            LogTraceEnter(traceSig);
            SuperWall.SubscriptionStatusDidChange(status);
            LogTraceExit(traceSig);
        }
        @Override public void willDismissPaywall (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("JavaWillDismissPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.WillDismissPaywall (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void willPresentPaywall (@NonNull PaywallInfo paywallInfo) {
            String traceSig = GetTraceSignature("JavaWillPresentPaywall", paywallInfo);
            LogTraceEnter(traceSig);
            SuperWall.WillPresentPaywall (paywallInfo);
            LogTraceExit(traceSig);
        }
        @Override public void paywallWillOpenDeepLink (@NonNull Uri url) {
            String traceSig = GetTraceSignature("JavaPaywallWillOpenDeepLink", url);
            LogTraceEnter(traceSig);
            SuperWall.PaywallWillOpenDeepLink (url);
            LogTraceExit(traceSig);
        }
        @Override public void paywallWillOpenURL (@NonNull URL url) {
            String traceSig = GetTraceSignature("JavaPaywallWillOpenURL", url);
            LogTraceEnter(traceSig);
            SuperWall.PaywallWillOpenURL (url);
            LogTraceExit(traceSig);
        }
    };

    public static boolean s_paywallPresented = false;

    private static Superwall Instance() {
        String traceSig = GetTraceSignature("Instance");
        LogTraceEnter(traceSig);

        Superwall instance = SuperWallKt.instance();

        LogTraceExit(traceSig);
        return instance;
    }

    private static void Configure(String publicApiKey) {
        String traceSig = GetTraceSignature("Configure", publicApiKey);
        LogTraceEnter(traceSig);

        SuperWallKt.configure(publicApiKey, s_activity, SuperWall::Purchase, SuperWall::RestorePurchases,
                null, s_superwallDelegate, s_superwallDelegateJava, null, LogLevel.debug);

        LogTraceExit(traceSig);
    }

    private static void SetSubscriptionStatus(SubscriptionStatus status) {
        String traceSig = GetTraceSignature("SetSubscriptionStatus", status);
        LogTraceEnter(traceSig);

        SuperWallKt.setSubscriptionStatus(status);

        LogTraceExit(traceSig);
    }

    private static void SetUserAttributes(Map<String, Object> attributes) {
        String traceSig = GetTraceSignature("SetUserAttributes", attributes);
        LogTraceEnter(traceSig);

        SuperWallKt.setUserAttributes(attributes);

        LogTraceExit(traceSig);
    }

    private static void Register(@NonNull String event, @Nullable Map<String, Object> params, @NonNull SuperWallKt.PaywallEvents handler) {
        String traceSig = GetTraceSignature("Register", event, params, handler);
        LogTraceEnter(traceSig);

        SuperWallKt.register(event, params, handler);

        LogTraceExit(traceSig);
    }

    private static String GetTraceSignatureWithClass(@NonNull String klass, @NonNull String method) {
        return String.format("%s.%s()", klass, method);
    }

    private static String GetTraceSignature(@NonNull String method) {
        return GetTraceSignatureWithClass(KLASS, method);
    }

    private static String GetTraceSignatureWithClass(@NonNull String klass, @NonNull String method, @Nullable Object ...args) {
        Collection<String> argTypes = new ArrayList<>(args.length);
        for (Object arg : args) {
            if (arg == null) {
                argTypes.add("<null>");
            } else {
                argTypes.add(arg.getClass().getSimpleName());
            }
        }
        return String.format("%s.%s(%s)", klass, method, String.join(", ", argTypes));
    }

    private static String GetTraceSignature(@NonNull String method, @Nullable Object ...args) {
        return GetTraceSignatureWithClass(KLASS, method, args);
    }

    private static String padLeft(String s, int n) {
        return String.format("%" + (n + 8) + "s", s);
    }

    private static void LogTraceEnter(String traceSig) {
        String entry = String.format("[TRACE] %s: %s %s", PREFIX, padLeft(">>", level), traceSig);
        Log.d(TAG, entry);
        level += 2;
    }

    private static void LogTraceExit(String traceSig) {
        level -= 2;
        String entry = String.format("[TRACE] %s: %s %s", PREFIX, padLeft("<<", level), traceSig);
        Log.d(TAG, entry);
    }

    private static native void NativeSendMessage(String obj, String method);

}
