/*
 * Builds a Context whose resources use the language saved in the app's settings. A saved type of
 * -1 returns a context built from the current configuration unchanged. Otherwise getSetLocale maps
 * the saved code to a Locale, which is applied to the JVM default and to the configuration. API
 * level N and later go through the locale list, and older levels go through the single locale
 * field.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context context) {
        super(context);
    }


    public static ContextWrapper wrap(Context context) {

        if (Helper.getSaveLanguageType(context) == -1){
            Configuration config = context.getResources().getConfiguration();

            Context configurationContext = context.createConfigurationContext(config);

            return new MyContextWrapper(configurationContext);
        }else {
            Locale language ;
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = getSystemLocale(config);
            } else {
                sysLocale = getSystemLocaleLegacy(config);
            }

            Locale getLanguage = getSetLocale(context);

            if ("".equals(getLanguage) || getLanguage.equals(sysLocale.getLanguage())) {
                ;
            }else {
                language = getLanguage;
                // The process-wide default changes too, so later Locale.getDefault calls,
                // including the default branch of getSetLocale, return this language.
                Locale.setDefault(language);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, language);
                } else {
                    setSystemLocaleLegacy(config, language);
                }
                context = context.createConfigurationContext(config);
            }

            return new MyContextWrapper(context);
        }
    }


    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    public static Locale getSystemLocale(Configuration config){
        // Index 0 is the highest-priority entry of the configuration's locale list.
        return config.getLocales().get(0);
    }

    public static void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    public static void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }

    /**
     * Maps the saved language code to a Locale: 1 gives Traditional Chinese, 2 gives English and 3
     * gives Simplified Chinese. Any other value, -1 included, falls back to the current JVM
     * default.
     */
    private static Locale getSetLocale (Context context) {

        Locale selectLocale = null;
        switch (Helper.getSaveLanguageType(context)){
            case 1:
                selectLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 2:
                selectLocale = Locale.ENGLISH;
                break;
            case 3:
                selectLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                selectLocale = Locale.getDefault();
        }

        return selectLocale;
    }

}
