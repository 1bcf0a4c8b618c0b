/*
 * Turns an address lookup response into a partially filled lead. Only the first result is read.
 * Its formatted address is copied as-is, and its address components fill the house number, street
 * name, city, state and zip code. Every null or empty level ends the walk early and returns
 * whatever has been filled so far. The result is therefore never null, but any of its fields may
 * be unset.
 */
package com.meltavex.estate.android.doorknock;

import com.meltavex.estate.android.doorknock.bean.AddressResults;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;

import java.util.List;

public class AddressResultsParser {
    /**
     * Returns an empty bean for a null response or an empty result list. It returns a bean holding
     * only the address when the first result has no component list.
     */
    public static PartialLeadBean toPartialLead(AddressResults results) {
        PartialLeadBean leadBean = new PartialLeadBean();
        if (results == null) {
            return leadBean;
        }

        List<AddressResults.ResultsBean> listResults = results.getResults();
        if ((listResults == null) || (listResults.size() <= 0)) {
            return leadBean;
        }

        // Results after the first are ignored, even when the first one has fewer components.
        AddressResults.ResultsBean findOne = listResults.get(0);
        if (findOne == null) {
            return leadBean;
        }

        // Stored even when null. It is also the text that each field below is matched against to
        // choose between the long and the short component name.
        String address = findOne.getFormatted_address();
        leadBean.setAddress(address);

        List<AddressResults.ResultsBean.AddressComponentsBean> components = findOne.getAddress_components();
        if (components == null) {
            return leadBean;
        }

        // Each type of each component is checked against all five keys, so one component listing
        // two matching types fills two fields. A later component with the same type overwrites the
        // value set by an earlier one.
        for (AddressResults.ResultsBean.AddressComponentsBean bean : components) {
            if (bean == null) {
                continue;
            }

            if (bean.getTypes() == null) {
                continue;
            }

            List<String> types = bean.getTypes();
            if (types == null) {
                continue;
            }

            for (String type : types) {
                if (type == null) {
                    continue;
                }

                // The long name wins only when the formatted address contains it; otherwise the
                // short name is used, whether or not it appears. Example: with address "12 Oak
                // Street, Springfield, IL 62701", long "Oak Street" is found, so it is kept. State
                // long "Illinois" is not found, so "IL" is used.
                if ("street_number".equals(type)) {
                    // house number
                    if (address != null) {
                        if (address.contains(bean.getLong_name())) {
                            leadBean.setHouseNumber(bean.getLong_name());
                        } else if (address.contains(bean.getShort_name())) {
                            leadBean.setHouseNumber(bean.getShort_name());
                        } else {
                            leadBean.setHouseNumber(bean.getShort_name());
                        }
                    } else {
                        leadBean.setHouseNumber(bean.getShort_name());
                    }
                }


                if ("route".equals(type)) {
                    // street name
                    if (address != null) {
                        if (address.contains(bean.getLong_name())) {
                            leadBean.setStreetName(bean.getLong_name());
                        } else if (address.contains(bean.getShort_name())) {
                            leadBean.setStreetName(bean.getShort_name());
                        } else {
                            leadBean.setStreetName(bean.getShort_name());
                        }
                    } else {
                        leadBean.setStreetName(bean.getShort_name());
                    }
                }

                // Unlike the other four fields, the city falls back to the long name when there is
                // no formatted address.
                if ("locality".equals(type)) {
                    // city
                    if (address != null) {
                        if (address.contains(bean.getLong_name())) {
                            leadBean.setCity(bean.getLong_name());
                        } else if (address.contains(bean.getShort_name())) {
                            leadBean.setCity(bean.getShort_name());
                        } else {
                            leadBean.setCity(bean.getShort_name());
                        }
                    } else {
                        leadBean.setCity(bean.getLong_name());
                    }
                }

                if ("administrative_area_level_1".equals(type)) {
                    // state
                    if (address != null) {
                        if (address.contains(bean.getLong_name())) {
                            leadBean.setState(bean.getLong_name());
                        } else if (address.contains(bean.getShort_name())) {
                            leadBean.setState(bean.getShort_name());
                        } else {
                            leadBean.setState(bean.getShort_name());
                        }
                    } else {
                        leadBean.setState(bean.getShort_name());
                    }
                }

                if ("postal_code".equals(type)) {
                    // zipcode
                    if (address != null) {
                        if (address.contains(bean.getLong_name())) {
                            leadBean.setZipCode(bean.getLong_name());
                        } else if (address.contains(bean.getShort_name())) {
                            leadBean.setZipCode(bean.getShort_name());
                        } else {
                            leadBean.setZipCode(bean.getShort_name());
                        }
                    } else {
                        leadBean.setZipCode(bean.getShort_name());
                    }
                }
            }
        }

        // Fields whose component type never appeared stay at the bean's defaults.
        return leadBean;
    }
}
