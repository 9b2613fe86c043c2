package sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The carriers to choose from, by country, in the order the cloud gave them. */
public class CarrierList {
    private final Carrier[] carriers;

    public CarrierList(Carrier[] carriers) {
        this.carriers = carriers;
    }

    /** Each country once, in first-seen order. */
    public List<String> getCountries() {
        List<String> countries = new ArrayList<>();
        for (Carrier carrier : carriers) {
            if (carrier != null && !countries.contains(carrier.getCountry())) {
                countries.add(carrier.getCountry());
            }
        }
        return countries;
    }

    public List<Carrier> getCarriers(String country) {
        List<Carrier> result = new ArrayList<>();
        for (Carrier carrier : carriers) {
            if (carrier != null && country != null && country.equals(carrier.getCountry())) {
                result.add(carrier);
            }
        }
        return result;
    }

    /** The APNs a carrier of the country offers, as a list for the APN spinner. */
    public List<Apn> getApns(String country, Apn[] apns) {
        return getCountries().contains(country) ? new ArrayList<>(Arrays.asList(apns)) : new ArrayList<>();
    }
}
