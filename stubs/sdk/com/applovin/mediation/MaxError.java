// Stand-in for the AppLovin MAX SDK (no registry serves it here): the error a failed load reports.
package com.applovin.mediation;

public interface MaxError {
    MaxError NO_FILL = new MaxError() {
        @Override
        public int getCode() {
            return 204;
        }

        @Override
        public String getMessage() {
            return "No Fill";
        }
    };

    int getCode();

    String getMessage();
}
