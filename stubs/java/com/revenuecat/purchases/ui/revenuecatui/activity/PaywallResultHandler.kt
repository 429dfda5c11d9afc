// Stand-in for RevenueCat's PaywallResultHandler (its paywall UI needs store billing).
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.result.ActivityResultCallback

interface PaywallResultHandler : ActivityResultCallback<PaywallResult>
