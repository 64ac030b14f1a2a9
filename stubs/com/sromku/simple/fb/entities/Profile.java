// Stand-in for simple-fb's Profile (com.sromku.simple.fb is not served).
// The Facebook profile fields the app reads; SimpleFacebook fills only the properties asked for.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Profile {

    private final String id;
    private final String name;
    private final String email;
    private final String picture;

    public Profile(String id, String name, String email, String picture) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /** URL of the profile picture. */
    public String getPicture() {
        return picture;
    }

    /** The profile properties to fetch, e.g. "id", "name", "email", "picture". */
    public static class Properties {

        private final Map<String, Attributes> properties;

        private Properties(Map<String, Attributes> properties) {
            this.properties = Collections.unmodifiableMap(new LinkedHashMap<String, Attributes>(properties));
        }

        public boolean contains(String property) {
            return properties.containsKey(property);
        }

        public static class Builder {

            private final Map<String, Attributes> properties = new LinkedHashMap<String, Attributes>();

            public Builder add(String property) {
                properties.put(property, null);
                return this;
            }

            public Builder add(String property, Attributes attributes) {
                properties.put(property, attributes);
                return this;
            }

            public Properties build() {
                return new Properties(properties);
            }
        }
    }
}
