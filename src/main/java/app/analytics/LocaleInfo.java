/*
 * Captures the device's UTC offset in minutes and a lowercase language-country tag once, at
 * initialization; the getters throw until initialize has run.
 */
package app.analytics;

import android.accounts.AccountManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocaleInfo extends Initializable {
    public String localeTag;

    public Boolean flagValue;

    public long timestamp;
    public AccountManager accountManager;
    public long utcOffsetMinutes;

    public LocaleInfo(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    public final boolean onInitialize() {
        Calendar instance = Calendar.getInstance();
        // zone offset plus daylight saving offset
        long offsetMinutes = TimeUnit.MINUTES.convert(instance.get(15) + instance.get(16), TimeUnit.MILLISECONDS);
        // Example: a 3,600,000 ms zone offset plus a 3,600,000 ms daylight offset gives 120
        // minutes, and the conversion drops any partial minute.
        this.utcOffsetMinutes = offsetMinutes;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        StringBuilder builder = new StringBuilder();
        builder.append(language);
        builder.append("-");
        builder.append(country);
        // Locale en_US yields "en-us", and an empty country leaves a trailing dash, such as "fr-".
        this.localeTag = builder.toString();
        // Returning false tells Initializable.initialize to mark this component as initialized.
        return false;
    }

    public final long getUtcOffsetMinutes() {
        ensureInitialized();
        return this.utcOffsetMinutes;
    }

    public final String getLocaleTag() {
        ensureInitialized();
        return this.localeTag;
    }

}
