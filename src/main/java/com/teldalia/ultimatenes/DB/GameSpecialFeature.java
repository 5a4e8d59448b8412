/*
 * Holds one special feature entry as an int id and a name, each with a plain getter and setter;
 * unset values read 0 and null.
 */
package com.teldalia.ultimatenes.DB;

public class GameSpecialFeature {

    private int gameSpecialFeatureId;

    private String gameSpecialFeatureName;

    public int getGameSpecialFeatureId()
    {
        return this.gameSpecialFeatureId;
    }
    public void setGameSpecialFeatureId(int input) { this.gameSpecialFeatureId = input; }

    public String getGameSpecialFeatureName() { return this.gameSpecialFeatureName; }
    public void setGameSpecialFeatureName(String input) { this.gameSpecialFeatureName = input; }

}
