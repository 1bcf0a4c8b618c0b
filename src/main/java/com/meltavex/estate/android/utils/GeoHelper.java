/*
 * Turns a latitude and longitude into address parts by calling the server's reverse geocoding
 * request through ServiceProvider and reading the first returned result. The response handler
 * walks that result's address components. It copies street number, route, country, locality,
 * first-level administrative area and postal code into an AddressInfo. For each part it picks the
 * component's long or short name by what appears in the formatted address. The outcome reaches the
 * caller asynchronously through Callback, as either an error message or the filled AddressInfo.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.doorknock.bean.AddressResults;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class GeoHelper {

    /**
     * Returns at once. The result is delivered later to callback.onError or callback.onSuccess
     * from the response handler, so callers must not expect any data when the call returns.
     */
    public static void reverseGeocode(double lat, double lng, final Callback callback) {
        ServiceProvider.analyzePartialLeadGeo(lat, lng, new GsonResponse<AddressResults>(AddressResults.class, true) {
            @Override
            public void onError(INetRequest request, JsonValue error) {
                // Runs the base GsonResponse error handling before the callback is told.
                super.onError(request, error);

                if (error instanceof JsonObject) {

                    JsonObject jsonObject = (JsonObject) error;
                    JsonObject status = jsonObject.getJsonObject("status");
                    // A JsonObject error without a status object falls back to the generic text;
                    // with a status, its message is passed on as read.
                    String errorMsg = status != null ? status.getString("message") : "search address failed";
                    callback.onError(errorMsg);
                } else {
                    // Any error value that is not a JsonObject gets the generic message.
                    callback.onError("search address failed");
                }
            }

            @Override
            public void onSuccess(INetRequest request, AddressResults json) {
                // Starts with every field null; only fields whose component type appears below get
                // set.
                AddressInfo info = new AddressInfo();

                // A null body counts as a failure, but a body with no results is a success. For an
                // empty results list the callback gets an AddressInfo whose getters all return
                // null.
                if (json != null) {
                    List<AddressResults.ResultsBean> results = json.getResults();
                    if (results != null && results.size() > 0) {
                        // Only the first result is read; any further results are ignored.
                        AddressResults.ResultsBean bestResult = results.get(0);
                        if (bestResult != null) {
                            String formattedAddress = bestResult.getFormatted_address();
                            List<AddressResults.ResultsBean.AddressComponentsBean> components = bestResult.getAddress_components();
                            if (components != null) {
                                // Each component may list several types, and every listed type
                                // that matches sets its field. If two components share a type, the
                                // later one overwrites the earlier.
                                for (AddressResults.ResultsBean.AddressComponentsBean component : components) {
                                    if (component != null) {
                                        if (component.getTypes() != null) {
                                            List<String> types = component.getTypes();
                                            if (types != null) {
                                                for (String s : types) {
                                                    if (s != null) {
                                                        //street number
                                                        if ("street_number".equals(s)) {

                                                            if (formattedAddress != null) {

                                                                // Rule used for every field below: the long name is
                                                                // chosen if the formatted address contains it,
                                                                // otherwise the short name. Example: long "North
                                                                // Street", short "N St", formatted "12 N St, Town"
                                                                // gives "N St".
                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setStreetNumber(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setStreetNumber(component.getShort_name());
                                                                } else {
                                                                    info.setStreetNumber(component.getShort_name());
                                                                }

                                                            } else {
                                                                // Without a formatted address there is nothing to
                                                                // compare against, so the short name is used.
                                                                info.setStreetNumber(component.getShort_name());
                                                            }

                                                        }

                                                        // Country follows the same long-or-short rule.
                                                        if ("country".equals(s)) {

                                                            if (formattedAddress != null) {

                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setCountry(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setCountry(component.getShort_name());
                                                                } else {
                                                                    info.setCountry(component.getShort_name());
                                                                }

                                                            } else {
                                                                info.setCountry(component.getShort_name());
                                                            }

                                                        }
                                                        // route is the street name; getStreetAddress later
                                                        // joins it to the street number.
                                                        if ("route".equals(s)) {

                                                            if (formattedAddress != null) {

                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setRoute(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setRoute(component.getShort_name());
                                                                } else {
                                                                    info.setRoute(component.getShort_name());
                                                                }

                                                            } else {
                                                                info.setRoute(component.getShort_name());
                                                            }

                                                        }

                                                        // locality is stored as the city.
                                                        if ("locality".equals(s)) {

                                                            if (formattedAddress != null) {

                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setCity(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setCity(component.getShort_name());
                                                                } else {
                                                                    info.setCity(component.getShort_name());
                                                                }

                                                            } else {
                                                                // Here, unlike the other fields, a missing formatted
                                                                // address falls back to the long name rather than
                                                                // the short one.
                                                                info.setCity(component.getLong_name());
                                                            }

                                                        }

                                                        // The first-level administrative area is stored as
                                                        // the state.
                                                        if ("administrative_area_level_1".equals(s)) {

                                                            if (formattedAddress != null) {

                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setState(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setState(component.getShort_name());
                                                                } else {
                                                                    info.setState(component.getShort_name());
                                                                }

                                                            } else {
                                                                info.setState(component.getShort_name());
                                                            }

                                                        }

                                                        //postal code
                                                        if ("postal_code".equals(s)) {

                                                            // Postal code follows the same long-or-short rule as
                                                            // the other fields.
                                                            if (formattedAddress != null) {

                                                                if (formattedAddress.contains(component.getLong_name())) {
                                                                    info.setPostalCode(component.getLong_name());
                                                                } else if (formattedAddress.contains(component.getShort_name())) {
                                                                    info.setPostalCode(component.getShort_name());
                                                                } else {
                                                                    info.setPostalCode(component.getShort_name());
                                                                }

                                                            } else {
                                                                info.setPostalCode(component.getShort_name());
                                                            }

                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached for any non-null body, even when no component matched, so success
                    // does not mean every field is filled.
                    callback.onSuccess(info);
                } else
                    callback.onError("search address failed");
            }
        });
    }

    /**
     * Holds the address parts copied from one geocoding result; any field may be null. Street
     * number and route are kept apart and joined only in getStreetAddress.
     */
    public static class AddressInfo {
        private String streetNumber;
        private String route;
        private String country;
        private String city;
        private String state;
        private String postalCode;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }

        /**
         * Joins the two street parts with a space when both exist. Example: "12" and "Main St"
         * give "12 Main St"; with only one part, that part is returned; with neither, null.
         */
        public String getStreetAddress() {
            if (streetNumber != null && route != null) {
                return streetNumber + " " + route;
            }
            if (streetNumber != null) {
                return streetNumber;
            }
            if (route != null) {
                return route;
            }
            return null;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }
    }

    /**
     * Receives the outcome of reverseGeocode.
     */
    public interface Callback {

        /**
         * Gets the server's status message or the generic failure text.
         */
        void onError(String errorMsg);

        /**
         * Gets a non-null AddressInfo whose fields may still be null.
         */
        void onSuccess(AddressInfo info);
    }
}
