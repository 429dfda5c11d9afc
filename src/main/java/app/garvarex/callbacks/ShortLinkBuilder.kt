/*
 * Configures a Dynamic Links builder for the invite with the target link and the app's package
 * with a minimum version. It also sets a fixed analytics source, medium and campaign, plus a
 * social preview whose title and description come from remote config.
 */
package app.garvarex.callbacks

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import kotlin.jvm.internal.Lambda

// Configures the invite link: target, Android minimum version, campaign and social preview.
class ShortLinkBuilder(private val link: String, private val context: android.content.Context, private val remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig) : Lambda<Unit>(1), (DynamicLink.Builder) -> Unit {
    override fun invoke(builder: DynamicLink.Builder) {
        builder.setLink(android.net.Uri.parse(link))
        builder.setDomainUriPrefix("https://links.example")
        val packageName = context.packageName
        // setMinimumVersion takes a version code of this app, not an Android OS level.
        builder.androidParameters(packageName) { setMinimumVersion(215) }
        builder.googleAnalyticsParameters {
            setSource("android")
            setMedium("installs")
            setCampaign("app-invites")
        }
        builder.socialMetaTagParameters {
            setTitle(remoteConfig.getString("share_title"))
            // The description reads the same share_message key that InviteShareHandler puts in the
            // shared text.
            setDescription(remoteConfig.getString("share_message"))
        }
    }
}
