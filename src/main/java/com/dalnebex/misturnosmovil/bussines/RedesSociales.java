/*
 * Opens social apps from an Activity through intents, falling back when the app is missing.
 * WhatsApp falls back to its store page, and YouTube to any viewer of the link. Facebook uses the
 * app's facewebmodal URI only for an installed version at or above a threshold. Facebook and
 * Instagram inputs without their domain are treated as page names.
 */
package com.dalnebex.misturnosmovil.bussines;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

public class RedesSociales {

    public static void openWhatsApp(String numberWithCountryCode, Activity context) {
        // stripSeparators keeps only dialable characters, so "54 11-1234" becomes "54111234" for
        // the jid.
        String numberWithCountryCodeSinEspaciosGuion = PhoneNumberUtils.stripSeparators(numberWithCountryCode);
        if (whatsappInstalledOrNot("com.whatsapp", context)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            intent.putExtra("jid", numberWithCountryCodeSinEspaciosGuion + "@s.whatsapp.net");//phone number without "+" prefix
            context.startActivity(intent);
        } else {
            // When WhatsApp is missing, the toast is shown first and then the market URI opens its
            // store page.
            Uri uri = Uri.parse("market://details?id=" + "com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(context, "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            context.startActivity(goToMarket);
        }
    }

    /**
     * Works for any package name; NameNotFoundException from getPackageInfo means not installed.
     */
    private static boolean whatsappInstalledOrNot(String uri, Activity context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    public static void openFacebookIntent(String link, Activity context) {
        String linkFinal = link;
        if (!link.contains("www.facebook.com")) {
            linkFinal = "https://www.facebook.com/" + link;
        }
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getFacebookPageURL(linkFinal, context)));
        context.startActivity(browserIntent);
    }

    public static void openInstagramIntent(String link, Activity context) {
        String linkFinal = link;
        // Same rule as Facebook, but the URL opens as is, with no app-specific URI.
        if (!link.contains("www.instagram.com")) {
            linkFinal = "https://www.instagram.com/" + link;
        }
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(linkFinal));
        context.startActivity(browserIntent);
    }

    public static void openYoutubeIntent(String link, Activity context) {
        // setPackage limits the intent to the YouTube app; if it is absent,
        // ActivityNotFoundException drops to a plain VIEW that any browser can take.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setPackage("com.google.android.youtube");
            browserIntent.setData(Uri.parse(link));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));
            context.startActivity(browserIntent);
        }
    }

    public static String getFacebookPageURL(String FACEBOOK_URL, Activity context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return FACEBOOK_URL;
    }
}
