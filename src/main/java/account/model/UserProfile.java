/*
 * Describes a user for Gson: ids, email, names and an owner flag, each mapped to a JSON key. The
 * Builder and the constructor set only the email and names, so the ids stay null and owner stays
 * false until assigned, for instance by deserialization. The id getters map a null id to -1, which
 * lets callers test for a missing value without handling a null Integer.
 */
package account.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    /**
     * Boxed so a missing id can be told apart from 0; read through getUserId, which turns null
     * into -1.
     */
    @SerializedName("userId")
    public Integer userId;

    @SerializedName("accountId")
    public Integer accountId;

    @SerializedName("email")
    public String email;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    /** The user owns the account; other users of it are held to their user rights. */
    @SerializedName("owner")
    public boolean owner;

    public UserProfile(String email, String firstName, String lastName) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Example: a null accountId gives -1, and an accountId of 7 gives 7.
     */
    public int getAccountId() {
        return accountId != null ? accountId : -1;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * False for any profile built here, since neither the constructor nor the Builder sets owner.
     */
    public boolean isOwner() {
        return owner;
    }

    public int getUserId() {
        return userId != null ? userId : -1;
    }

    public static class Builder {
        public String email;
        public String firstName;
        public String lastName;

        /**
         * Fields left unset are passed through as null.
         */
        public UserProfile build() {
            return new UserProfile(email, firstName, lastName);
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }
    }
}
