package com.zalralix.family.assistant.weather;

public final class CityInfo {
    public String city;
    public String cityId;
}
