/*
 * Holds one weather snapshot as public mutable fields, along with value-based equality, a matching
 * hash and a labelled text form for logs. Callers build it with the no-argument constructor and
 * assign fields directly. Nothing is validated, so any String field may be null and numeric fields
 * start at zero. equals and hashCode both cover all 28 fields, so two snapshots that differ only
 * in updatedTime are unequal and will usually hash apart. AirQualityActivity fills only the city,
 * city id and air-quality fields from a provider row and leaves the rest at their defaults.
 */
package com.zalralix.family.assistant.provider;

/**
 * Every field is public and feeds hashCode, so changing a field of an instance already held in a
 * HashSet or used as a HashMap key moves it to another bucket. Mutate an instance only before
 * storing it, or remove it and add it again.
 */
public final class WeatherInfo {
	/**
	 * The air-quality screen picks its provider row by a family_account column but never assigns
	 * this field, so there it stays null.
	 */
	public String familyAccount;
	public String cityId;
	public String city;
	public String weather;
	public String temperature;
	public String temperatureHigh;
	public String temperatureLow;
	public String image;
	public int img1;
	public int img2;
	public String windDirection;
	public String windSpeed;
	public String humidity;
	/**
	 * Unlike the other pollutant readings, which are Strings, this one is an int, so it is the
	 * only air value that can be banded numerically. At 0, AirQualityActivity sets no background
	 * or suggestion.
	 */
	public int airQualityIndex;
	public String particulateMatter25;
	public String particulateMatter10;
	public String sulfurDioxide;
	public String nitrogenDioxide;
	public String time;
	public String ptime;
	/**
	 * Because this field is a long, hashCode folds its upper and lower 32 bits together instead of
	 * adding it directly.
	 */
	public long updatedTime;
	public int cityCorrect;
	public String forecastDate;
	public String forecastWeather;
	public String forecastWeatherNight;
	public String forecastImage;
	public String forecastTemperature;
	public String forecastWind;

	@Override
	public final boolean equals(Object object) {
		// The identity check skips the field-by-field walk when an instance is compared with
		// itself.
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		// The class is final, so comparing getClass() gives the same result as an instanceof test.
		// Null is excluded just above because object.getClass() would throw on it.
		if (getClass() != object.getClass()) {
			return false;
		}
		WeatherInfo other = (WeatherInfo) object;
		// Each String field below follows one pattern. Both null counts as equal, and null against
		// non-null is unequal; otherwise String.equals decides, so an empty string and null
		// differ.
		if (airQualityIndex != other.airQualityIndex) {
			return false;
		}
		if (city == null) {
			if (other.city != null) {
				return false;
			}
		} else if (!city.equals(other.city)) {
			return false;
		}
		if (cityId == null) {
			if (other.cityId != null) {
				return false;
			}
		} else if (!cityId.equals(other.cityId)) {
			return false;
		}
		if (familyAccount == null) {
			if (other.familyAccount != null) {
				return false;
			}
		} else if (!familyAccount.equals(other.familyAccount)) {
			return false;
		}
		if (image == null) {
			if (other.image != null) {
				return false;
			}
		} else if (!image.equals(other.image)) {
			return false;
		}
		if (img1 != other.img1) {
			return false;
		}
		if (img2 != other.img2) {
			return false;
		}
		if (cityCorrect != other.cityCorrect) {
			return false;
		}
		if (nitrogenDioxide == null) {
			if (other.nitrogenDioxide != null) {
				return false;
			}
		} else if (!nitrogenDioxide.equals(other.nitrogenDioxide)) {
			return false;
		}
		if (particulateMatter10 == null) {
			if (other.particulateMatter10 != null) {
				return false;
			}
		} else if (!particulateMatter10.equals(other.particulateMatter10)) {
			return false;
		}
		if (particulateMatter25 == null) {
			if (other.particulateMatter25 != null) {
				return false;
			}
		} else if (!particulateMatter25.equals(other.particulateMatter25)) {
			return false;
		}
		if (ptime == null) {
			if (other.ptime != null) {
				return false;
			}
		} else if (!ptime.equals(other.ptime)) {
			return false;
		}
		if (humidity == null) {
			if (other.humidity != null) {
				return false;
			}
		} else if (!humidity.equals(other.humidity)) {
			return false;
		}
		if (sulfurDioxide == null) {
			if (other.sulfurDioxide != null) {
				return false;
			}
		} else if (!sulfurDioxide.equals(other.sulfurDioxide)) {
			return false;
		}
		if (temperature == null) {
			if (other.temperature != null) {
				return false;
			}
		} else if (!temperature.equals(other.temperature)) {
			return false;
		}
		if (temperatureHigh == null) {
			if (other.temperatureHigh != null) {
				return false;
			}
		} else if (!temperatureHigh.equals(other.temperatureHigh)) {
			return false;
		}
		if (temperatureLow == null) {
			if (other.temperatureLow != null) {
				return false;
			}
		} else if (!temperatureLow.equals(other.temperatureLow)) {
			return false;
		}
		if (time == null) {
			if (other.time != null) {
				return false;
			}
		} else if (!time.equals(other.time)) {
			return false;
		}
		// updatedTime is compared exactly, so fetching identical weather at a different moment
		// gives an unequal snapshot.
		if (updatedTime != other.updatedTime) {
			return false;
		}
		if (forecastDate == null) {
			if (other.forecastDate != null) {
				return false;
			}
		} else if (!forecastDate.equals(other.forecastDate)) {
			return false;
		}
		if (forecastImage == null) {
			if (other.forecastImage != null) {
				return false;
			}
		} else if (!forecastImage.equals(other.forecastImage)) {
			return false;
		}
		if (forecastTemperature == null) {
			if (other.forecastTemperature != null) {
				return false;
			}
		} else if (!forecastTemperature.equals(other.forecastTemperature)) {
			return false;
		}
		if (forecastWeather == null) {
			if (other.forecastWeather != null) {
				return false;
			}
		} else if (!forecastWeather.equals(other.forecastWeather)) {
			return false;
		}
		if (forecastWeatherNight == null) {
			if (other.forecastWeatherNight != null) {
				return false;
			}
		} else if (!forecastWeatherNight.equals(other.forecastWeatherNight)) {
			return false;
		}
		if (forecastWind == null) {
			if (other.forecastWind != null) {
				return false;
			}
		} else if (!forecastWind.equals(other.forecastWind)) {
			return false;
		}
		if (windDirection == null) {
			if (other.windDirection != null) {
				return false;
			}
		} else if (!windDirection.equals(other.windDirection)) {
			return false;
		}
		if (weather == null) {
			if (other.weather != null) {
				return false;
			}
		} else if (!weather.equals(other.weather)) {
			return false;
		}
		if (windSpeed == null) {
			if (other.windSpeed != null) {
				return false;
			}
		} else if (!windSpeed.equals(other.windSpeed)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Standard 31-multiplier accumulation seeded with 1, visiting fields in the same order as
		// equals; null Strings contribute 0. For example, airQualityIndex 5 gives 31 + 5 = 36
		// before city is folded in. Int overflow wraps as Java defines and is expected here.
		int i1 = 1;
		int i2 = (i1 * 31) + airQualityIndex;
		int i3 = i2 * 31 + (city == null ? 0 : city.hashCode());
		int i4 = i3 * 31 + (cityId == null ? 0 : cityId.hashCode());
		int i5 = i4 * 31 + (familyAccount == null ? 0 : familyAccount.hashCode());
		int i6 = i5 * 31 + (image == null ? 0 : image.hashCode());
		// The same accumulation for img1, img2, cityCorrect and three pollutant strings, written
		// as one nested expression. The bracketing keeps the multiply-then-add order identical to
		// the single steps around it.
		int i7 = (((((i6 * 31 + img1) * 31 + img2) * 31 + cityCorrect) * 31 + (nitrogenDioxide == null ? 0
				: nitrogenDioxide.hashCode())) * 31 + (particulateMatter10 == null ? 0 : particulateMatter10.hashCode())) * 31 + (particulateMatter25 == null ? 0
				: particulateMatter25.hashCode());
		int i8 = i7 * 31 + (ptime == null ? 0 : ptime.hashCode());
		int i9 = i8 * 31 + (humidity == null ? 0 : humidity.hashCode());
		int i10 = i9 * 31 + (sulfurDioxide == null ? 0 : sulfurDioxide.hashCode());
		int i11 = i10 * 31 + (temperature == null ? 0 : temperature.hashCode());
		int i12 = i11 * 31 + (temperatureHigh == null ? 0 : temperatureHigh.hashCode());
		int i13 = i12 * 31 + (temperatureLow == null ? 0 : temperatureLow.hashCode());
		int i14 = i13 * 31 + (time == null ? 0 : time.hashCode());
		// Folds the long into an int the way Long.hashCode does. For updatedTime 0x100000001, the
		// high word 1 XOR the low word 1 gives 0.
		int i15 = i14 * 31 + ((int) (updatedTime ^ updatedTime >>> 32));
		int i16 = i15 * 31 + (forecastDate == null ? 0 : forecastDate.hashCode());
		int i17 = i16 * 31 + (forecastImage == null ? 0 : forecastImage.hashCode());
		int i18 = i17 * 31 + (forecastTemperature == null ? 0 : forecastTemperature.hashCode());
		int i19 = i18 * 31 + (forecastWeather == null ? 0 : forecastWeather.hashCode());
		int i20 = i19 * 31 + (forecastWeatherNight == null ? 0 : forecastWeatherNight.hashCode());
		int i21 = i20 * 31 + (forecastWind == null ? 0 : forecastWind.hashCode());
		int i22 = i21 * 31 + (windDirection == null ? 0 : windDirection.hashCode());
		int i23 = i22 * 31 + (weather == null ? 0 : weather.hashCode());
		return i23 * 31 + (windSpeed != null ? windSpeed.hashCode() : 0);
	}

	@Override
	public final String toString() {
		// The labels are short keys that do not always match field names; for example,
		// temperatureHigh prints as temp1 and humidity as sd. Search logs by the label. Null
		// fields print as the text null.
		StringBuilder log = new StringBuilder();
		log.append("Weather [familyAccount=").append(familyAccount);
		log.append(", cityid=").append(cityId);
		log.append(", city=").append(city);
		log.append(", weather=").append(weather);
		log.append(", temp=").append(temperature);
		log.append(", temp1=").append(temperatureHigh);
		log.append(", temp2=").append(temperatureLow);
		log.append(", img=").append(image);
		log.append(", img1=").append(img1);
		log.append(", img2=").append(img2);
		log.append(", wd=").append(windDirection);
		log.append(", ws=").append(windSpeed);
		log.append(", sd=").append(humidity);
		log.append(", aqi=").append(airQualityIndex);
		log.append(", pm25=").append(particulateMatter25);
		log.append(", pm10=").append(particulateMatter10);
		log.append(", so2=").append(sulfurDioxide);
		log.append(", no2=").append(nitrogenDioxide);
		log.append(", time=").append(time);
		log.append(", ptime=").append(ptime);
		log.append(", updatedTime=").append(updatedTime);
		log.append(", isCityCorrect=").append(cityCorrect);
		log.append(", w6Date1=").append(forecastDate);
		log.append(", w6Weather=").append(forecastWeather);
		log.append(", w6WeatherNight=").append(forecastWeatherNight);
		log.append(", w6Img=").append(forecastImage);
		log.append(", w6Temp=").append(forecastTemperature);
		log.append(", w6Wind=").append(forecastWind);
		log.append("]");
		return log.toString();
	}
}
