/*
 * Carries registration details for Gson, with each field's JSON key given by @SerializedName. The
 * constructor and Builder set only phone, company name and country. Language, time zone, user id
 * and account id stay null unless assigned directly on the public fields. Builder collects the
 * three values in any order and passes them to the constructor in build().
 */
package account.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {

    @SerializedName("language") public String language;
    @SerializedName("timeZone") public String timeZone;

    /**
     * Boxed so that an unassigned id stays null instead of defaulting to 0.
     */
    @SerializedName("userId") public Integer userId;
    @SerializedName("accountId") public Integer accountId;

    @SerializedName("phone") public String phone;
    @SerializedName("companyName") public String companyName;
    @SerializedName("country") public String country;

    public RegistrationRequest(String phone, String companyName, String country) {
        this.phone = phone;
        this.companyName = companyName;
        this.country = country;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public static class Builder {
        public String phone;
        public String companyName;
        public String country;

        /**
         * Any builder field that was never set reaches the constructor as null.
         */
        public RegistrationRequest build() {
            return new RegistrationRequest(phone, companyName, country);
        }

        public Builder companyName(String companyName) {
            this.companyName = companyName;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }
    }
}
