// Part of the stand-in for the app's backend (the real server can't be had): its state and rules.
// Drivers, riders, trips, wallet, points, cards and the lists the app shows, held in memory and
// seeded from seed.json. Every operation answers from its request and this state. JSON keys are
// the wire names of the app's models.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class BackendState {

    static final int PHONE_NOT_REGISTERED = 103;
    static final int TRIP_NOT_AVAILABLE = 415;
    static final int ALREADY_RATED = 437;
    static final int INVALID_TOKEN = 451;
    static final int WRONG_PASSWORD = 452;
    static final int WRONG_CODE = 453;
    static final int INVALID_CARD = 460;
    static final int NOT_ENOUGH_BALANCE = 461;
    static final int DRIVER_NOT_FOUND = 462;
    static final int INVALID_REFERRAL = 463;
    static final int NO_BANK_DETAIL = 464;
    static final int PHONE_ALREADY_USED = 465;
    static final int EMAIL_NOT_REGISTERED = 466;
    static final int TRIP_NOT_FINISHED = 467;
    static final int NOT_ENOUGH_POINTS = 45923;
    static final int PAYMENT_PENDING = 469;

    private final JsonObject settings;
    private final JsonArray countries, serviceTypes, providers, users, trips, cards, centers, news;
    /** Codes sent by "SMS", by phone; reset tokens handed out after a checked code, by phone. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private int nextTripNumber;
    private int nextUpload;

    BackendState(Reader seedReader) {
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject seed = JsonParser.parseReader(seedReader).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        countries = seed.getAsJsonArray("countries");
        serviceTypes = seed.getAsJsonArray("service_types");
        providers = seed.getAsJsonArray("providers");
        users = seed.getAsJsonArray("users");
        trips = seed.getAsJsonArray("trips");
        cards = seed.getAsJsonArray("cards");
        centers = seed.getAsJsonArray("shipping_centers");
        news = seed.getAsJsonArray("news");
        nextTripNumber = trips.size() + 1;
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            // Seed trips give their day as days before today and a time of day.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -trip.remove("days_ago").getAsInt());
            String[] hm = trip.remove("time").getAsString().split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            trip.addProperty("user_create_time", utc.format(c.getTime()));
            trip.addProperty("created_ms", c.getTimeInMillis());
            if ("completed".equals(s(trip, "status"))) {
                price(trip);
            }
        }
        documentTypes = seed.getAsJsonArray("document_types");
        vehicles = seed.getAsJsonArray("vehicles");
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonObject handle(String path, JsonObject req, Map<String, byte[]> files, String hostUrl) {
        switch (path) {
            case "provider/login": return login(req);
            case "provider/verify_phone": return verifyPhone(req);
            case "provider/request_otp_for_password": return requestOtpForPassword(req);
            case "provider/check_otp": return checkOtp(req);
            case "provider/check_registered": return checkProviderRegistered(req);
            case "provider/reset_password": return resetPassword(req);
            case "provider/forgot_password": return forgotPassword(req);
            case "provider/logout": return logout(req);
            case "provider/app_settings": return appSettings(req, hostUrl);
            case "country_city_list": return countryCityList();
            case "provider/update_detail": return updateProviderDetail(req, files);
            case "provider/verification": return verification(req);
            case "provider/update_setting": return updateProviderSetting(req);
            case "provider/apply_referral_code": return applyReferralCode(req);
            case "provider/referral_credit": return referralCredit(req);
            case "provider/bank_detail": return bankDetail(req);
            case "provider/add_bank_detail": return addBankDetail(req, files);
            case "provider/delete_bank_detail": return deleteBankDetail(req);
            case "provider/invoice": return invoice(req);
            case "provider/pay_payment": return payPayment(req);
            case "provider/submit_invoice": return submitInvoice(req);
            case "provider/give_rating": return giveRating(req);
            case "provider/daily_earning": return dailyEarning(req);
            case "provider/cards": return cards(req);
            case "provider/wallet_transfer": return walletTransfer(req);
            case "provider/apply_card_code": return applyCardCode(req);
            case "provider/check_phone": return checkPhone(req);
            case "shipping_centers": return shippingCenters();
            case "provider/news": return news(req);
            case "provider/points_history": return pointsHistory(req);
            case "provider/infos": return providerInfos(req);
            case "provider/points_wallet": return pointsWallet(req);
            case "type_cities": return typeCities();
            case "provider/weekly_earning": return weeklyEarning(req);
            case "provider/trip_history": return tripHistory(req);
            case "provider/trip_detail": return invoice(req);
            case "provider/wallet_history": return walletHistory(req);
            case "provider/register": return register(req);
            case "provider/documents": return documents(req);
            case "provider/upload_document": return uploadDocument(req, files);
            case "provider/vehicles": return vehicles(req);
            case "provider/add_vehicle": return saveVehicle(req, null);
            case "provider/update_vehicle": return saveVehicle(req, s(req, "vehicle_id"));
            default: return handleTrip(path, req);
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(JsonObject req) {
        if (!"manual".equalsIgnoreCase(s(req, "login_by"))) {
            return fail(WRONG_PASSWORD);
        }
        JsonObject p = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (p == null) {
            return fail(PHONE_NOT_REGISTERED);
        }
        if (!s(p, "password").equals(s(req, "password"))) {
            return fail(WRONG_PASSWORD);
        }
        p.addProperty("token", newToken());
        p.addProperty("device_token", s(req, "device_token"));
        p.addProperty("app_version", s(req, "app_version"));
        JsonObject r = ok("Logged in as " + s(p, "first_name"));
        r.add("provider_data", providerData(p));
        return r;
    }

    private JsonObject verifyPhone(JsonObject req) {
        if (byPhone(s(req, "phone"), s(req, "country_phone_code")) == null) {
            return fail(PHONE_NOT_REGISTERED);
        }
        JsonObject r = ok("102");
        r.addProperty("user_sms", settings.get("provider_sms").getAsBoolean());
        return r;
    }

    private JsonObject requestOtpForPassword(JsonObject req) {
        JsonObject p = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (p == null) {
            return fail(PHONE_NOT_REGISTERED);
        }
        sendSms(s(p, "phone"));
        return ok("102");
    }

    private JsonObject checkOtp(JsonObject req) {
        JsonObject p = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (p == null) {
            return fail(PHONE_NOT_REGISTERED);
        }
        String code = smsCodes.get(s(p, "phone"));
        if (code == null || !code.equals(s(req, "otpForSMS"))) {
            return fail(WRONG_CODE);
        }
        smsCodes.remove(s(p, "phone"));
        String resetToken = newToken();
        resetTokens.put(s(p, "phone"), resetToken);
        JsonObject r = ok("");
        // The app hands this field on as the reset token.
        r.addProperty("stripe_error", resetToken);
        return r;
    }

    private JsonObject checkProviderRegistered(JsonObject req) {
        if (byPhone(s(req, "phone"), s(req, "country_phone_code")) != null) {
            return fail(PHONE_ALREADY_USED);
        }
        JsonObject r = ok("");
        r.addProperty("otpForSMS", sendSms(normalPhone(s(req, "phone"))));
        r.addProperty("otpForEmail", code());
        return r;
    }

    private JsonObject resetPassword(JsonObject req) {
        JsonObject p = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (p == null) {
            return fail(PHONE_NOT_REGISTERED);
        }
        String resetToken = resetTokens.get(s(p, "phone"));
        if (resetToken == null || !resetToken.equals(s(req, "token"))) {
            return fail(WRONG_CODE);
        }
        resetTokens.remove(s(p, "phone"));
        p.addProperty("password", s(req, "password"));
        p.addProperty("token", "");
        return ok("Password changed");
    }

    private JsonObject forgotPassword(JsonObject req) {
        for (JsonElement e : providers) {
            JsonObject p = e.getAsJsonObject();
            if (!s(req, "email").isEmpty() && s(req, "email").equalsIgnoreCase(s(p, "email"))) {
                String resetToken = newToken();
                resetTokens.put(s(p, "phone"), resetToken);
                System.out.println("[backend] mail to " + s(p, "email") + ": reset token " + resetToken);
                return ok("A reset link was sent to " + s(p, "email"));
            }
        }
        return fail(EMAIL_NOT_REGISTERED);
    }

    private JsonObject logout(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        p.addProperty("token", "");
        return ok("Logged out");
    }

    private JsonObject appSettings(JsonObject req, String hostUrl) {
        JsonObject r = ok("");
        JsonObject admin = settings.deepCopy();
        admin.addProperty("image_base_url", hostUrl);
        r.add("admin_settings", admin);
        JsonObject p = auth(req, "provider_id");
        if (p != null) {
            p.addProperty("device_token", s(req, "device_token"));
            p.addProperty("app_version", s(req, "app_version"));
            r.add("provider_data", providerData(p));
            JsonObject trip = tripById(s(p, "trip_id"));
            if (trip != null && "requested".equals(s(trip, "status")) && timeLeft(trip) > 0) {
                r.add("trips_response", tripRequest(trip));
            }
        }
        return r;
    }

    private JsonObject countryCityList() {
        JsonObject r = ok("");
        r.add("country", countries.deepCopy());
        return r;
    }

    private JsonObject updateProviderDetail(JsonObject req, Map<String, byte[]> files) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if ("manual".equals(s(p, "login_by")) && !s(p, "password").equals(s(req, "old_password"))) {
            return fail(WRONG_PASSWORD);
        }
        JsonObject other = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (other != null && other != p) {
            return fail(PHONE_ALREADY_USED);
        }
        for (String key : new String[]{"first_name", "last_name", "bio", "address", "zipcode",
                "country_phone_code"}) {
            if (req.has(key)) {
                p.addProperty(key, s(req, key));
            }
        }
        if (!s(req, "phone").isEmpty()) {
            p.addProperty("phone", normalPhone(s(req, "phone")));
        }
        if (!s(req, "new_password").isEmpty()) {
            p.addProperty("password", s(req, "new_password"));
        }
        byte[] picture = files.get("pictureData");
        if (picture != null) {
            String name = "uploads/" + s(p, "provider_id") + "_" + (++nextUpload) + ".jpg";
            uploads.put(name, picture);
            p.addProperty("picture", name);
        }
        JsonObject r = ok("Profile updated");
        r.add("provider_data", providerData(p));
        return r;
    }

    private JsonObject verification(JsonObject req) {
        JsonObject other = byPhone(s(req, "phone"), s(req, "country_phone_code"));
        if (other != null) {
            return fail(PHONE_ALREADY_USED);
        }
        JsonObject r = ok("");
        r.addProperty("otpForSMS", sendSms(normalPhone(s(req, "phone"))));
        return r;
    }

    private JsonObject updateProviderSetting(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if (req.has("languages")) {
            p.add("languages", req.get("languages"));
        }
        return ok("Settings saved");
    }

    private JsonObject applyReferralCode(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if (i(p, "is_referral") == 1) {
            return fail(INVALID_REFERRAL);
        }
        if (i(req, "is_skip") == 1) {
            p.addProperty("is_referral", 1);
            return ok("Referral skipped");
        }
        for (JsonElement e : providers) {
            JsonObject referrer = e.getAsJsonObject();
            if (referrer != p && s(referrer, "referral_code").equalsIgnoreCase(s(req, "referral_code"))) {
                double bonus = d(country(p), "referral_bonus");
                referrer.addProperty("total_referral_credit", d(referrer, "total_referral_credit") + bonus);
                referrer.addProperty("wallet", d(referrer, "wallet") + bonus);
                p.addProperty("wallet", d(p, "wallet") + bonus);
                walletMovement(referrer, bonus, 3, "Referral of " + s(p, "first_name"));
                walletMovement(p, bonus, 3, "Referral code " + s(referrer, "referral_code"));
                p.addProperty("is_referral", 1);
                p.addProperty("referred_by", s(referrer, "provider_id"));
                return ok("Referral code applied");
            }
        }
        return fail(INVALID_REFERRAL);
    }

    private JsonObject referralCredit(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r = ok("");
        r.addProperty("total_referral_credit", d(p, "total_referral_credit"));
        return r;
    }

    // ---------------------------------------------------------------- bank details

    private JsonObject bankDetail(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if (!p.has("bankdetails")) {
            return fail(NO_BANK_DETAIL);
        }
        JsonObject bank = p.getAsJsonObject("bankdetails");
        JsonObject shown = new JsonObject();
        shown.addProperty("account_holder_name", s(bank, "account_holder_name"));
        String number = s(bank, "account_number");
        shown.addProperty("account_number", number.substring(Math.max(0, number.length() - 4)));
        shown.addProperty("routing_number", s(bank, "routing_number"));
        shown.addProperty("account_holder_type", s(bank, "account_holder_type"));
        JsonObject r = ok("");
        r.add("bankdetails", shown);
        return r;
    }

    private JsonObject addBankDetail(JsonObject req, Map<String, byte[]> files) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if (!passwordMatches(p, req)) {
            return fail(WRONG_PASSWORD);
        }
        JsonObject r;
        if (s(req, "account_number").length() != 12 || s(req, "routing_number").length() != 9) {
            // Payout errors reach the app in this field.
            r = fail(NO_BANK_DETAIL);
            r.addProperty("stripe_error", "Invalid account or routing number");
            return r;
        }
        for (String part : new String[]{"front", "back", "additional"}) {
            if (files.get(part) == null) {
                r = fail(NO_BANK_DETAIL);
                r.addProperty("stripe_error", "Missing document: " + part);
                return r;
            }
        }
        JsonObject bank = req.deepCopy();
        bank.remove("password");
        bank.remove("token");
        for (String part : new String[]{"front", "back", "additional"}) {
            String name = "uploads/" + s(p, "provider_id") + "_" + (++nextUpload) + "_" + part + ".jpg";
            uploads.put(name, files.get(part));
            bank.addProperty(part, name);
        }
        p.add("bankdetails", bank);
        return ok("Bank details added");
    }

    private JsonObject deleteBankDetail(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        if (!passwordMatches(p, req)) {
            return fail(WRONG_PASSWORD);
        }
        if (p.remove("bankdetails") == null) {
            return fail(NO_BANK_DETAIL);
        }
        return ok("Bank details deleted");
    }

    private boolean passwordMatches(JsonObject p, JsonObject req) {
        if (!s(p, "social_unique_id").isEmpty()) {
            return s(p, "social_unique_id").equals(s(req, "social_unique_id"));
        }
        return s(p, "password").equals(s(req, "password"));
    }

    // ---------------------------------------------------------------- trips and earnings

    private JsonObject invoice(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"completed".equals(s(trip, "status"))) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        JsonObject r = ok("");
        r.add("trip", trip.deepCopy());
        r.add("trip_service", serviceType(s(trip, "service_type_id")).deepCopy());
        r.addProperty("ponits", i(p, "points"));
        return r;
    }

    private JsonObject payPayment(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"completed".equals(s(trip, "status"))) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        JsonObject r = ok("");
        if (i(trip, "is_trip_end") == 1) {
            r.addProperty("payment_method", "");
            return r;
        }
        trip.addProperty("tip_amount", d(trip, "tip_amount") + d(req, "tip_amount"));
        price(trip);
        if (i(trip, "payment_mode") == 0) {
            // The rider's card is charged by a billing service, which can't be had here: the trip
            // stays unpaid until a run or test settles it (settleCardPayment).
            return fail(PAYMENT_PENDING);
        }
        settle(p, trip);
        r.addProperty("payment_method", "");
        return r;
    }

    /** The billing service has charged the rider's card for this completed trip; false if there is none to settle. */
    synchronized boolean settleCardPayment(String tripId) {
        JsonObject trip = tripById(tripId);
        if (trip == null || i(trip, "payment_mode") != 0 || i(trip, "is_trip_end") == 1
                || !"completed".equals(s(trip, "status"))) {
            return false;
        }
        settle(providerById(s(trip, "provider_id")), trip);
        return true;
    }

    /** A paid trip: the driver's wallet and points move, and the trip ends. */
    private void settle(JsonObject p, JsonObject trip) {
        // The provider's share of a card trip is added to the wallet; for a cash trip the
        // commission the driver holds in cash is taken from it.
        double walletChange = d(trip, "provider_income_set_in_wallet");
        p.addProperty("wallet", round(d(p, "wallet") + walletChange));
        int points = settings.get("points_per_trip").getAsInt();
        p.addProperty("points", i(p, "points") + points);
        trip.addProperty("ponits", points);
        addPointsHistory(p, points, 1, 1, "Trip " + s(trip, "unique_id"));
        trip.addProperty("is_trip_end", 1);
        trip.addProperty("payment_status", 1);
    }

    private JsonObject submitInvoice(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"completed".equals(s(trip, "status"))) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        if (i(trip, "is_trip_end") != 1) {
            return fail(TRIP_NOT_FINISHED);
        }
        trip.addProperty("is_provider_invoice_show", 1);
        if (s(p, "trip_id").equals(s(trip, "trip_id"))) {
            p.addProperty("trip_id", "");
        }
        return ok("");
    }

    private JsonObject giveRating(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"completed".equals(s(trip, "status"))) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        if (i(trip, "is_provider_rated") == 1) {
            return fail(ALREADY_RATED);
        }
        JsonObject user = userById(s(trip, "user_id"));
        int count = i(user, "rate_count");
        user.addProperty("rate", round((d(user, "rate") * count + d(req, "rating")) / (count + 1)));
        user.addProperty("rate_count", count + 1);
        trip.addProperty("is_provider_rated", 1);
        trip.addProperty("provider_review", s(req, "review"));
        return ok("");
    }

    private JsonObject dailyEarning(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        Date date;
        try {
            date = day.parse(s(req, "date"));
        } catch (Exception e) {
            date = new Date();
        }
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        Calendar weekFrom = (Calendar) from.clone();
        weekFrom.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar weekTo = (Calendar) weekFrom.clone();
        weekTo.add(Calendar.DAY_OF_MONTH, 7);

        JsonArray dayTrips = new JsonArray();
        for (JsonObject trip : completedTrips(p, from, to)) {
            dayTrips.add(trip.deepCopy());
        }
        JsonObject r = ok("");
        r.add("trips", dayTrips);
        r.add("provider_day_earning", earning(p, from, to));
        r.add("provider_week_earning", earning(p, weekFrom, weekTo));
        r.add("provider_daily_analytic", analytic(p, from, to));
        r.add("provider_week_analytic", analytic(p, weekFrom, weekTo));
        return r;
    }

    /** The driver's completed trips in [from, to). */
    private java.util.List<JsonObject> completedTrips(JsonObject p, Calendar from, Calendar to) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (s(trip, "provider_id").equals(s(p, "provider_id")) && "completed".equals(s(trip, "status"))
                    && within(trip, from, to)) {
                found.add(trip);
            }
        }
        return found;
    }

    private JsonObject earning(JsonObject p, Calendar from, Calendar to) {
        String[] sums = {"service_total", "surge_fee", "tax_fee", "provider_miscellaneous_fee",
                "toll_amount", "tip_amount", "provider_have_cash", "provider_service_fees",
                "wallet_payment", "transferred_amount", "pay_to_provider"};
        double[] total = new double[sums.length];
        double deducted = 0, added = 0;
        for (JsonObject trip : completedTrips(p, from, to)) {
            for (int k = 0; k < sums.length; k++) {
                total[k] += d(trip, sums[k]);
            }
            if (i(trip, "is_trip_end") == 1) {
                double inWallet = d(trip, "provider_income_set_in_wallet");
                if (inWallet < 0) {
                    deducted -= inWallet;
                } else {
                    added += inWallet;
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("service_total", round(total[0]));
        r.addProperty("total_service_surge_fees", round(total[1]));
        r.addProperty("total_provider_tax_fees", round(total[2]));
        r.addProperty("total_provider_miscellaneous_fees", round(total[3]));
        r.addProperty("total_toll_amount", round(total[4]));
        r.addProperty("total_tip_amount", round(total[5]));
        r.addProperty("total_provider_have_cash", round(total[6]));
        r.addProperty("total_deduct_wallet_amount", round(deducted));
        r.addProperty("total_added_wallet_amount", round(added));
        r.addProperty("total_provider_service_fees", round(total[7]));
        r.addProperty("total_paid_in_wallet_payment", round(total[8]));
        r.addProperty("total_transferred_amount", round(total[9]));
        r.addProperty("total_pay_to_provider", round(total[10]));
        return r;
    }

    private JsonObject analytic(JsonObject p, Calendar from, Calendar to) {
        int received = 0, accepted = 0, completed = 0, rejected = 0, cancelled = 0;
        double minutes = 0;
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (!s(trip, "provider_id").equals(s(p, "provider_id")) || !within(trip, from, to)) {
                continue;
            }
            received++;
            String status = s(trip, "status");
            if (status.equals("rejected")) {
                rejected++;
            } else if (status.startsWith("cancelled")) {
                cancelled++;
                accepted += i(trip, "is_provider_accepted");
            } else if (!status.equals("requested")) {
                accepted++;
            }
            if (status.equals("completed")) {
                completed++;
                minutes += d(trip, "total_time");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("total_online_time", round(minutes));
        r.addProperty("received", received);
        r.addProperty("accepted", accepted);
        r.addProperty("completed", completed);
        r.addProperty("rejected", rejected);
        r.addProperty("cancelled", cancelled);
        r.addProperty("acception_ratio", ratio(accepted, received));
        r.addProperty("completed_ratio", ratio(completed, received));
        r.addProperty("rejection_ratio", ratio(rejected, received));
        r.addProperty("cancellation_ratio", ratio(cancelled, received));
        return r;
    }

    /** Fare of a finished trip from its service type's rates, distance (km) and time (min). */
    private void price(JsonObject trip) {
        JsonObject type = serviceType(s(trip, "service_type_id"));
        double fare = d(type, "base_price") + d(trip, "total_distance") * d(type, "price_per_unit_distance")
                + d(trip, "total_time") * d(type, "price_for_total_time");
        boolean minFare = fare < d(type, "min_fare");
        fare = Math.max(fare, d(type, "min_fare"));
        double waiting = d(trip, "waiting_time") * d(type, "price_for_waiting_time");
        double surge = fare * (d(trip, "surge_multiplier") > 1 ? d(trip, "surge_multiplier") - 1 : 0);
        double total = fare + surge + waiting + d(trip, "toll_amount") + d(trip, "tip_amount");
        double providerFees = total * d(type, "provider_profit") / 100;
        double paidOtherwise = d(trip, "promo_payment") + d(trip, "wallet_payment") + d(trip, "referral_payment");
        double cash = i(trip, "payment_mode") == 1 ? Math.max(0, total - paidOtherwise) : 0;
        trip.addProperty("unit", 1);
        trip.addProperty("is_min_fare_used", minFare ? 1 : 0);
        trip.addProperty("service_total", round(fare));
        trip.addProperty("surge_fee", round(surge));
        trip.addProperty("waiting_time_cost", round(waiting));
        trip.addProperty("total", round(total));
        trip.addProperty("total_after_surge_fees", round(total));
        trip.addProperty("provider_service_fees", round(providerFees));
        trip.addProperty("provider_have_cash", round(cash));
        trip.addProperty("pay_to_provider", round(providerFees - cash));
        trip.addProperty("provider_income_set_in_wallet", round(providerFees - cash));
    }

    // ---------------------------------------------------------------- wallet and points

    private JsonObject cards(JsonObject req) {
        JsonObject p = auth(req, "user_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r = ok("");
        r.addProperty("wallet", d(p, "wallet"));
        r.addProperty("wallet_currency_code", s(country(p), "currency_code"));
        return r;
    }

    private JsonObject applyCardCode(JsonObject req) {
        JsonObject p = auth(req, "id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        String code = s(req, "numberca").replace("-", "");
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (s(card, "code").equals(code) && s(card, "used_by").isEmpty()) {
                card.addProperty("used_by", s(p, "provider_id"));
                p.addProperty("wallet", round(d(p, "wallet") + d(card, "value")));
                walletMovement(p, d(card, "value"), 2, "Card " + code.substring(code.length() - 4));
                JsonObject r = ok("Card of " + d(card, "value") + " added");
                r.addProperty("value", String.valueOf(d(p, "wallet")));
                return r;
            }
        }
        return fail(INVALID_CARD);
    }

    private JsonObject checkPhone(JsonObject req) {
        if (byPhone(s(req, "phone"), "") == null) {
            return fail(DRIVER_NOT_FOUND);
        }
        return ok("");
    }

    private JsonObject walletTransfer(JsonObject req) {
        JsonObject p = auth(req, "id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r;
        JsonObject target = byPhone(s(req, "numberca"), "");
        double amount = d(req, "method");
        if (target == null || target == p) {
            r = fail(DRIVER_NOT_FOUND);
            r.addProperty("message", "Driver not found");
        } else if (amount <= 0 || amount > d(p, "wallet")) {
            r = fail(NOT_ENOUGH_BALANCE);
            r.addProperty("message", "Not enough balance");
        } else {
            p.addProperty("wallet", round(d(p, "wallet") - amount));
            target.addProperty("wallet", round(d(target, "wallet") + amount));
            walletMovement(p, -amount, 0, "Transfer to " + s(target, "first_name"));
            walletMovement(target, amount, 0, "Transfer from " + s(p, "first_name"));
            r = ok("Transferred " + amount + " to " + s(target, "first_name"));
        }
        r.addProperty("value", String.valueOf(d(p, "wallet")));
        return r;
    }

    private JsonObject providerInfos(JsonObject req) {
        JsonObject p = auth(req, "user_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        p.addProperty("serial", s(req, "serial"));
        JsonArray tiers = settings.getAsJsonArray("points_tiers");
        JsonObject r = ok("");
        r.addProperty("user_ponit", i(p, "points"));
        r.addProperty("user_rating", d(p, "rate"));
        for (int k = 0; k < tiers.size(); k++) {
            r.addProperty("p" + (k + 1), tiers.get(k).getAsJsonObject().get("points").getAsInt());
        }
        return r;
    }

    private JsonObject pointsWallet(JsonObject req) {
        JsonObject p = auth(req, "user_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonArray tiers = settings.getAsJsonArray("points_tiers");
        int tier = i(req, "method");
        if (tier < 1 || tier > tiers.size()) {
            return fail(NOT_ENOUGH_POINTS);
        }
        JsonObject t = tiers.get(tier - 1).getAsJsonObject();
        int cost = t.get("points").getAsInt();
        if (i(p, "points") < cost) {
            return fail(NOT_ENOUGH_POINTS);
        }
        p.addProperty("points", i(p, "points") - cost);
        p.addProperty("wallet", round(d(p, "wallet") + d(t, "wallet")));
        walletMovement(p, d(t, "wallet"), 0, "Redeemed " + cost + " points");
        addPointsHistory(p, -cost, 2, 0, "Redeemed for " + d(t, "wallet") + " " + s(country(p), "currency_code"));
        JsonObject r = ok("Redeemed " + cost + " points");
        r.addProperty("value", String.valueOf(i(p, "points")));
        return r;
    }

    private JsonObject pointsHistory(JsonObject req) {
        JsonObject p = auth(req, "user_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r = ok("");
        r.add("ponits_history", p.has("ponits_history") ? p.get("ponits_history").deepCopy() : new JsonArray());
        return r;
    }

    private void addPointsHistory(JsonObject p, int points, int status, int commentId, String description) {
        if (!p.has("ponits_history")) {
            p.add("ponits_history", new JsonArray());
        }
        JsonObject h = new JsonObject();
        h.addProperty("created_at", utc.format(new Date()));
        h.addProperty("ponits_description", description);
        h.addProperty("ponits_comment_id", commentId);
        h.addProperty("ponits_status", status);
        h.addProperty("added_ponits", Math.abs(points));
        p.getAsJsonArray("ponits_history").add(h);
    }

    // ---------------------------------------------------------------- lists

    private JsonObject shippingCenters() {
        JsonObject r = ok("");
        r.add("centers", centers.deepCopy());
        return r;
    }

    private JsonObject news(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r = ok("");
        r.add("trips", news.deepCopy());
        return r;
    }

    private JsonObject typeCities() {
        JsonObject r = ok("");
        r.add("typelist", serviceTypes.deepCopy());
        return r;
    }

    // ---------------------------------------------------------------- socket and rider side

    /** Location update of a driver; on a running trip its path, distance and time grow. */
    synchronized JsonObject updateLocation(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        JsonObject r;
        if (p == null) {
            r = fail(INVALID_TOKEN);
        } else {
            r = ok("");
            p.addProperty("latitude", d(req, "latitude"));
            p.addProperty("longitude", d(req, "longitude"));
            p.addProperty("bearing", d(req, "bearing"));
            JsonObject trip = ownTrip(p, s(req, "trip_id"));
            if (trip != null && !"completed".equals(s(trip, "status")) && !s(trip, "status").startsWith("cancelled")
                    && req.has("location") && req.get("location").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("location")) {
                    JsonArray point = e.getAsJsonArray();
                    long time = point.get(2).getAsLong();
                    if (!trip.has("last_location_ms")) {
                        trip.addProperty("first_location_ms", time);
                    } else if (time > trip.get("last_location_ms").getAsLong()) {
                        trip.addProperty("total_distance", round(d(trip, "total_distance") + km(
                                d(trip, "last_latitude"), d(trip, "last_longitude"),
                                point.get(0).getAsDouble(), point.get(1).getAsDouble())));
                    } else {
                        continue; // counted already: the app's two senders can resend a buffered point
                    }
                    trip.addProperty("last_location_ms", time);
                    trip.addProperty("last_latitude", point.get(0).getAsDouble());
                    trip.addProperty("last_longitude", point.get(1).getAsDouble());
                    trip.addProperty("total_time", round((time - trip.get("first_location_ms").getAsLong()) / 60000.0));
                }
                r.addProperty("total_distance", d(trip, "total_distance"));
                r.addProperty("total_time", d(trip, "total_time"));
            }
        }
        r.addProperty("location_unique_id", i(req, "location_unique_id"));
        return r;
    }

    /** A rider asks this driver for a trip; returns the trip payload the driver is sent. */
    synchronized JsonObject createTripRequest(String providerId, String userId, int paymentMode, double pickupLatitude,
                                              double pickupLongitude, double destinationLatitude, double destinationLongitude) {
        JsonObject p = providerById(providerId);
        if (p == null || userById(userId) == null) {
            throw new IllegalArgumentException("no driver " + providerId + " or rider " + userId);
        }
        JsonObject trip = new JsonObject();
        int number = nextTripNumber++;
        trip.addProperty("trip_id", "trip" + number);
        trip.addProperty("unique_id", number);
        trip.addProperty("invoice_number", "INV" + (1000 + number));
        trip.addProperty("provider_id", providerId);
        trip.addProperty("user_id", userId);
        trip.addProperty("service_type_id", s(p, "service_type_id"));
        trip.addProperty("status", "requested");
        trip.addProperty("payment_mode", paymentMode);
        trip.addProperty("trip_type", 0);
        trip.addProperty("source_latitude", pickupLatitude);
        trip.addProperty("source_longitude", pickupLongitude);
        trip.addProperty("destination_latitude", destinationLatitude);
        trip.addProperty("destination_longitude", destinationLongitude);
        trip.addProperty("user_create_time", utc.format(new Date()));
        trip.addProperty("created_ms", System.currentTimeMillis());
        trips.add(trip);
        p.addProperty("trip_id", s(trip, "trip_id"));
        return tripRequest(trip);
    }

    /** The rider cancels; false when the trip is unknown or already over. */
    synchronized boolean cancelTrip(String tripId) {
        JsonObject trip = tripById(tripId);
        if (trip == null || "completed".equals(s(trip, "status")) || s(trip, "status").startsWith("cancelled")) {
            return false;
        }
        trip.addProperty("is_provider_accepted", "requested".equals(s(trip, "status")) ? 0 : 1);
        trip.addProperty("status", "cancelled_by_user");
        trip.addProperty("is_trip_cancelled", 1);
        JsonObject p = providerById(s(trip, "provider_id"));
        if (p != null && tripId.equals(s(p, "trip_id"))) {
            p.addProperty("trip_id", "");
        }
        push(s(trip, "provider_id"), "USER_CANCEL_TRIP", "trip_id", tripId);
        return true;
    }

    synchronized String sentCode(String phone) {
        return smsCodes.get(normalPhone(phone));
    }

    String googleKey() {
        return s(settings, "android_provider_app_google_key");
    }

    private JsonObject tripRequest(JsonObject trip) {
        JsonObject user = userById(s(trip, "user_id"));
        JsonObject r = ok("");
        r.addProperty("trip_id", s(trip, "trip_id"));
        r.addProperty("time_left_to_responds_trip", timeLeft(trip));
        r.add("user", user.deepCopy());
        return r;
    }

    private int timeLeft(JsonObject trip) {
        long elapsed = (System.currentTimeMillis() - trip.get("created_ms").getAsLong()) / 1000;
        return (int) Math.max(0, settings.get("provider_timeout").getAsInt() - elapsed);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject providerData(JsonObject p) {
        JsonObject data = p.deepCopy();
        data.remove("password");
        data.remove("bankdetails");
        data.remove("ponits_history");
        JsonObject country = country(p);
        data.addProperty("wallet_currency_code", s(country, "currency_code"));
        data.addProperty("account_number", s(p, "provider_id"));
        JsonObject detail = new JsonObject();
        detail.addProperty("referral", country.get("referral").getAsBoolean());
        data.add("country_detail", detail);
        return data;
    }

    private JsonObject auth(JsonObject req, String idKey) {
        JsonObject p = providerById(s(req, idKey));
        if (p == null || s(p, "token").isEmpty() || !s(p, "token").equals(s(req, "token"))) {
            return null;
        }
        return p;
    }

    private JsonObject providerById(String id) {
        return find(providers, "provider_id", id);
    }

    private JsonObject userById(String id) {
        return find(users, "_id", id);
    }

    private JsonObject tripById(String id) {
        return find(trips, "trip_id", id);
    }

    private JsonObject serviceType(String id) {
        return find(serviceTypes, "_id", id);
    }

    private JsonObject ownTrip(JsonObject p, String tripId) {
        JsonObject trip = tripById(tripId);
        return trip != null && s(trip, "provider_id").equals(s(p, "provider_id")) ? trip : null;
    }

    private JsonObject country(JsonObject p) {
        JsonObject c = find(countries, "country_phone_code", s(p, "country_phone_code"));
        return c != null ? c : countries.get(0).getAsJsonObject();
    }

    private JsonObject byPhone(String phone, String countryCode) {
        String wanted = normalPhone(phone);
        for (JsonElement e : providers) {
            JsonObject p = e.getAsJsonObject();
            if (!wanted.isEmpty() && normalPhone(s(p, "phone")).equals(wanted)
                    && (countryCode.trim().isEmpty() || countryCode.trim().equals(s(p, "country_phone_code")))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : list) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Digits only, without leading zeros, so "0791234567" and "791234567" are one phone. */
    private static String normalPhone(String phone) {
        return phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    private String sendSms(String phone) {
        String code = code();
        smsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": code " + code);
        return code;
    }

    private String code() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private String newToken() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private boolean within(JsonObject trip, Calendar from, Calendar to) {
        long t = trip.get("created_ms").getAsLong();
        Calendar start = (Calendar) from.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long length = to.getTimeInMillis() - from.getTimeInMillis();
        return t >= start.getTimeInMillis() && t < start.getTimeInMillis() + length;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double ratio(int part, int whole) {
        return whole == 0 ? 0 : round(part * 100.0 / whole);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("message", message);
        return r;
    }

    static JsonObject fail(int errorCode) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("error_code", errorCode);
        return r;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    // ---------------------------------------------------------------- admin side and push messages

    /** Push messages not yet delivered, by driver: each the data a push carries ("type" and details). */
    private final Map<String, java.util.List<Map<String, String>>> pushes = new HashMap<>();

    private void push(String providerId, String type, String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put(key, value);
        pushes.computeIfAbsent(providerId, k -> new java.util.ArrayList<>()).add(data);
    }

    /** The admin approves or declines a driver, who is sent a push; false for an unknown driver. */
    synchronized boolean approve(String providerId, boolean approved) {
        JsonObject p = providerById(providerId);
        if (p == null) {
            return false;
        }
        p.addProperty("is_approved", approved ? 1 : 0);
        push(providerId, approved ? "PROVIDER_APPROVED" : "PROVIDER_DECLINE", "provider_id", providerId);
        return true;
    }

    synchronized java.util.List<Map<String, String>> takePushes(String providerId) {
        java.util.List<Map<String, String>> list = pushes.remove(providerId);
        return list != null ? list : new java.util.ArrayList<>();
    }

    synchronized JsonObject provider(String providerId) {
        JsonObject p = providerById(providerId);
        return p != null ? p.deepCopy() : null;
    }

    synchronized JsonObject trip(String tripId) {
        JsonObject trip = tripById(tripId);
        return trip != null ? trip.deepCopy() : null;
    }

    /** Sets an admin setting, as the backend's admin panel would (e.g. the app version code). */
    synchronized void setSetting(String key, String value) {
        settings.addProperty(key, value);
    }

    // ---------------------------------------------------------------- history

    /** Wallet changes other than trips (cards, transfers, referral, points), newest last. */
    private final JsonArray walletMovements = new JsonArray();

    private void walletMovement(JsonObject p, double amount, int commentId, String description) {
        JsonObject m = new JsonObject();
        m.addProperty("provider_id", s(p, "provider_id"));
        m.addProperty("created_ms", System.currentTimeMillis());
        m.addProperty("amount", amount);
        m.addProperty("comment_id", commentId);
        m.addProperty("description", description);
        walletMovements.add(m);
    }

    /** Earnings and analytic of the days from start_date to end_date, both "yyyy-MM-dd". */
    private JsonObject weeklyEarning(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        try {
            from.setTime(day.parse(s(req, "start_date")));
            to.setTime(day.parse(s(req, "end_date")));
        } catch (Exception e) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        to.add(Calendar.DAY_OF_MONTH, 1);
        JsonArray weekTrips = new JsonArray();
        for (JsonObject trip : completedTrips(p, from, to)) {
            weekTrips.add(trip.deepCopy());
        }
        JsonObject r = ok("");
        r.add("trips", weekTrips);
        r.add("provider_week_earning", earning(p, from, to));
        r.add("provider_week_analytic", analytic(p, from, to));
        return r;
    }

    private static final java.util.Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(b.get("created_ms").getAsLong(), a.get("created_ms").getAsLong());

    /** The driver's answered trips, newest first. */
    private JsonObject tripHistory(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        java.util.List<JsonObject> own = new java.util.ArrayList<>();
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (s(trip, "provider_id").equals(s(p, "provider_id")) && !"requested".equals(s(trip, "status"))) {
                own.add(trip);
            }
        }
        own.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject trip : own) {
            JsonObject user = userById(s(trip, "user_id"));
            JsonObject h = new JsonObject();
            h.addProperty("trip_id", s(trip, "trip_id"));
            h.addProperty("first_name", s(user, "first_name"));
            h.addProperty("last_name", s(user, "last_name"));
            h.addProperty("picture", s(user, "picture"));
            h.addProperty("user_create_time", s(trip, "user_create_time"));
            h.addProperty("total_after_surge_fees", d(trip, "total_after_surge_fees"));
            h.addProperty("provider_service_fees", d(trip, "provider_service_fees"));
            h.addProperty("currency", s(country(p), "currency_code"));
            h.addProperty("unit", trip.has("unit") ? i(trip, "unit") : 1);
            h.addProperty("is_trip_completed", "completed".equals(s(trip, "status")) ? 1 : 0);
            h.addProperty("is_trip_cancelled_by_provider", "cancelled_by_provider".equals(s(trip, "status"))
                    || i(trip, "is_trip_cancelled_by_provider") == 1 ? 1 : 0);
            list.add(h);
        }
        JsonObject r = ok("");
        r.add("trips", list);
        return r;
    }

    /**
     * Wallet changes of the driver, newest first: each paid trip's share (added for card trips, the
     * commission taken for cash trips) and the stored movements. Rows have the points-history keys
     * the app reads; comment id 2 card, 3 referral, 4 trip, 0 other (the app labels only ids 1-4:
     * admin, card, referral, trip; transfers and points redemptions are none of those).
     */
    private JsonObject walletHistory(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (s(trip, "provider_id").equals(s(p, "provider_id")) && "completed".equals(s(trip, "status"))
                    && i(trip, "is_trip_end") == 1 && d(trip, "provider_income_set_in_wallet") != 0) {
                rows.add(walletRow(trip.get("created_ms").getAsLong(), d(trip, "provider_income_set_in_wallet"),
                        4, "Trip " + s(trip, "unique_id")));
            }
        }
        for (JsonElement e : walletMovements) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "provider_id").equals(s(p, "provider_id"))) {
                rows.add(walletRow(m.get("created_ms").getAsLong(), d(m, "amount"), i(m, "comment_id"),
                        s(m, "description")));
            }
        }
        rows.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("created_ms");
            list.add(row);
        }
        JsonObject r = ok("");
        r.add("ponits_history", list);
        return r;
    }

    private JsonObject walletRow(long time, double amount, int commentId, String description) {
        JsonObject h = new JsonObject();
        h.addProperty("created_ms", time);
        h.addProperty("created_at", utc.format(new Date(time)));
        h.addProperty("ponits_description", description);
        h.addProperty("ponits_comment_id", commentId);
        h.addProperty("ponits_status", amount < 0 ? 2 : 1);
        h.addProperty("added_ponits", round(Math.abs(amount)));
        return h;
    }

    // ---------------------------------------------------------------- map and trip screens

    static final int WRONG_TRIP_STEP = 468;
    /** Trip steps as the app numbers them: 1 accepted, 2 arrived, 3 started, 4 completed. */
    private static final String[] STEPS = {"requested", "accepted", "arrived", "started", "completed"};

    private JsonObject handleTrip(String path, JsonObject req) {
        switch (path) {
            case "provider/detail": return providerDetail(req);
            case "provider/trip_request": return tripRequestOf(req);
            case "provider/respond_trip": return respondTrip(req);
            case "provider/trip_status": return tripStatus(req, false);
            case "provider/set_trip_status": return tripStatus(req, true);
            default: return null;
        }
    }

    /** What the drawer header shows: rating, finished trips, wallet. */
    private JsonObject providerDetail(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        int completed = 0;
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (s(trip, "provider_id").equals(s(p, "provider_id")) && "completed".equals(s(trip, "status"))) {
                completed++;
            }
        }
        JsonObject provider = new JsonObject();
        provider.addProperty("rate", d(p, "rate"));
        provider.addProperty("completed_request", completed);
        provider.addProperty("wallet", d(p, "wallet"));
        JsonObject r = ok("");
        r.add("provider", provider);
        return r;
    }

    /** The driver's pending request, while the rider still waits for an answer. */
    private JsonObject tripRequestOf(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"requested".equals(s(trip, "status")) || timeLeft(trip) <= 0) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        return tripRequest(trip);
    }

    /** Accept (is_provider_accepted 1) or reject (0) a pending request in time. */
    private JsonObject respondTrip(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        if (trip == null || !"requested".equals(s(trip, "status")) || timeLeft(trip) <= 0) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        if (i(req, "is_provider_accepted") == 1) {
            trip.addProperty("status", "accepted");
            trip.addProperty("is_provider_accepted", 1);
            return ok("Trip accepted");
        }
        trip.addProperty("status", "rejected");
        p.addProperty("trip_id", "");
        return ok("Trip rejected");
    }

    /** The trip's step, rider and points; with set, moves it one step on (only the next one). */
    private JsonObject tripStatus(JsonObject req, boolean set) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject trip = ownTrip(p, s(req, "trip_id"));
        int step = trip == null ? -1 : java.util.Arrays.asList(STEPS).indexOf(s(trip, "status"));
        if (step < 0) {
            return fail(TRIP_NOT_AVAILABLE);
        }
        if (set) {
            if (i(req, "trip_status") != step + 1 || step == 0 || step == STEPS.length - 1) {
                return fail(WRONG_TRIP_STEP);
            }
            step++;
            trip.addProperty("status", STEPS[step]);
            if (step == STEPS.length - 1) {
                trip.addProperty("is_trip_end", 0);
                trip.addProperty("payment_status", 0);
                trip.addProperty("is_provider_rated", 0);
                trip.addProperty("is_trip_completed", 1);
                trip.addProperty("waiting_time", round(d(req, "waiting_time")));
                trip.addProperty("fixed_fare", false);
                JsonObject user = userById(s(trip, "user_id"));
                trip.addProperty("first_name", s(user, "first_name"));
                trip.addProperty("last_name", s(user, "last_name"));
                price(trip);
            }
        }
        JsonObject r = ok("");
        r.addProperty("trip_id", s(trip, "trip_id"));
        r.addProperty("trip_status", step);
        for (String key : new String[]{"source_latitude", "source_longitude", "destination_latitude",
                "destination_longitude"}) {
            r.addProperty(key, d(trip, key));
        }
        r.add("user", userById(s(trip, "user_id")).deepCopy());
        return r;
    }

    // ---------------------------------------------------------------- registration, documents, vehicles

    static final int INVALID_DETAILS = 480;
    static final int EMAIL_ALREADY_USED = 481;
    static final int INVALID_DOCUMENT = 482;
    static final int INVALID_VEHICLE = 483;

    /** Document kinds every driver must provide (option 1: required); vehicles of all drivers. */
    private final JsonArray documentTypes, vehicles;
    /** Each driver's documents, made from the document kinds when first asked for. */
    private final Map<String, JsonArray> documents = new HashMap<>();

    private JsonObject register(JsonObject req) {
        if (s(req, "first_name").isEmpty() || s(req, "email").isEmpty() || s(req, "password").length() < 6
                || normalPhone(s(req, "phone")).isEmpty()) {
            return fail(INVALID_DETAILS);
        }
        if (byPhone(s(req, "phone"), s(req, "country_phone_code")) != null) {
            return fail(PHONE_ALREADY_USED);
        }
        for (JsonElement e : providers) {
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(s(req, "email"))) {
                return fail(EMAIL_ALREADY_USED);
            }
        }
        int id = 0;
        for (JsonElement e : providers) {
            id = Math.max(id, i(e.getAsJsonObject(), "provider_id"));
        }
        JsonObject p = new JsonObject();
        p.addProperty("provider_id", String.valueOf(id + 1));
        for (String key : new String[]{"first_name", "last_name", "email", "country_phone_code", "password",
                "city", "login_by", "device_token", "app_version"}) {
            p.addProperty(key, s(req, key));
        }
        p.addProperty("phone", normalPhone(s(req, "phone")));
        for (String key : new String[]{"bio", "address", "zipcode", "gender", "picture", "social_unique_id",
                "partner_email", "date_premium_start", "date_premium_end", "trip_id", "service_type_id"}) {
            p.addProperty(key, "");
        }
        for (String key : new String[]{"provider_type", "is_active", "is_approved", "is_referral",
                "is_partner_approved_by_admin", "wallet", "points", "rate", "total_referral_credit"}) {
            p.addProperty(key, 0);
        }
        p.addProperty("is_premium_active", false);
        p.addProperty("referral_code", s(req, "first_name").toUpperCase(Locale.US) + (id + 1));
        p.addProperty("token", newToken());
        providers.add(p);
        p.addProperty("is_document_uploaded", allRequiredDocuments(p) ? 1 : 0);
        JsonObject r = ok("Welcome " + s(p, "first_name"));
        r.add("provider_data", providerData(p));
        return r;
    }

    private JsonArray documentsOf(JsonObject p) {
        JsonArray list = documents.get(s(p, "provider_id"));
        if (list == null) {
            list = documentTypes.deepCopy();
            for (JsonElement e : list) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("document_picture", "");
                d.addProperty("unique_code", "");
                d.addProperty("expired_date", "");
            }
            documents.put(s(p, "provider_id"), list);
        }
        return list;
    }

    private boolean allRequiredDocuments(JsonObject p) {
        for (JsonElement e : documentsOf(p)) {
            if (i(e.getAsJsonObject(), "option") == 1 && s(e.getAsJsonObject(), "document_picture").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private JsonObject documents(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject r = ok("");
        r.add("documentlist", documentsOf(p).deepCopy());
        r.addProperty("is_document_uploaded", i(p, "is_document_uploaded"));
        return r;
    }

    private JsonObject uploadDocument(JsonObject req, Map<String, byte[]> files) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject d = find(documentsOf(p), "_id", s(req, "document_id"));
        byte[] picture = files.get("pictureData");
        if (d == null || picture == null || (d.get("is_unique_code").getAsBoolean() && s(req, "unique_code").isEmpty())
                || (d.get("is_expired_date").getAsBoolean() && s(req, "expired_date").isEmpty())) {
            return fail(INVALID_DOCUMENT);
        }
        String name = "uploads/" + s(p, "provider_id") + "_" + (++nextUpload) + "_document.jpg";
        uploads.put(name, picture);
        d.addProperty("document_picture", name);
        d.addProperty("unique_code", s(req, "unique_code"));
        d.addProperty("expired_date", s(req, "expired_date"));
        if (allRequiredDocuments(p)) {
            p.addProperty("is_document_uploaded", 1);
        }
        JsonObject r = documents(req);
        r.addProperty("message", "Document uploaded");
        return r;
    }

    private JsonObject vehicles(JsonObject req) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : vehicles) {
            if (s(e.getAsJsonObject(), "provider_id").equals(s(p, "provider_id"))) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.addProperty("type_image_url", s(serviceType(s(v, "service_type")), "type_image_url"));
                list.add(v);
            }
        }
        JsonObject r = ok("");
        r.add("vehicle_detail", list);
        return r;
    }

    /** Adds a vehicle (vehicleId null) or changes one of the driver's own. */
    private JsonObject saveVehicle(JsonObject req, String vehicleId) {
        JsonObject p = auth(req, "provider_id");
        if (p == null) {
            return fail(INVALID_TOKEN);
        }
        JsonObject v = vehicleId == null ? new JsonObject() : find(vehicles, "id", vehicleId);
        if (v == null || (vehicleId != null && !s(v, "provider_id").equals(s(p, "provider_id")))
                || s(req, "name").isEmpty() || s(req, "model").isEmpty() || s(req, "plate_no").isEmpty()
                || serviceType(s(req, "service_type")) == null) {
            return fail(INVALID_VEHICLE);
        }
        for (String key : new String[]{"name", "model", "plate_no", "color", "passing_year", "service_type"}) {
            v.addProperty(key, s(req, key));
        }
        if (vehicleId == null) {
            v.addProperty("id", "v" + (vehicles.size() + 1));
            v.addProperty("provider_id", s(p, "provider_id"));
            v.addProperty("is_document_uploaded", false);
            v.addProperty("is_documents_expired", false);
            vehicles.add(v);
        }
        JsonObject r = vehicles(req);
        r.addProperty("message", vehicleId == null ? "Vehicle added" : "Vehicle updated");
        return r;
    }
}
