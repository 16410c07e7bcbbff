package com.zalralix.family.assistant.provider;

public final class WeatherInfo {
	public String familyAccount;
	public String cityId;
	public String city;
	public String weather;
	public String temp;
	public String temp1;
	public String temp2;
	public String img;
	public int img1;
	public int img2;
	public String wd;
	public String ws;
	public String sd;
	public int aqi;
	public String pm25;
	public String pm10;
	public String so2;
	public String no2;
	public String time;
	public String ptime;
	public long updatedTime;
	public int isCityCorrect;
	public String w6Date1;
	public String w6Weather;
	public String w6WeatherNight;
	public String w6Img;
	public String w6Temp;
	public String w6Wind;

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		WeatherInfo other = (WeatherInfo) object;
		if (aqi != other.aqi) {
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
		if (img == null) {
			if (other.img != null) {
				return false;
			}
		} else if (!img.equals(other.img)) {
			return false;
		}
		if (img1 != other.img1) {
			return false;
		}
		if (img2 != other.img2) {
			return false;
		}
		if (isCityCorrect != other.isCityCorrect) {
			return false;
		}
		if (no2 == null) {
			if (other.no2 != null) {
				return false;
			}
		} else if (!no2.equals(other.no2)) {
			return false;
		}
		if (pm10 == null) {
			if (other.pm10 != null) {
				return false;
			}
		} else if (!pm10.equals(other.pm10)) {
			return false;
		}
		if (pm25 == null) {
			if (other.pm25 != null) {
				return false;
			}
		} else if (!pm25.equals(other.pm25)) {
			return false;
		}
		if (ptime == null) {
			if (other.ptime != null) {
				return false;
			}
		} else if (!ptime.equals(other.ptime)) {
			return false;
		}
		if (sd == null) {
			if (other.sd != null) {
				return false;
			}
		} else if (!sd.equals(other.sd)) {
			return false;
		}
		if (so2 == null) {
			if (other.so2 != null) {
				return false;
			}
		} else if (!so2.equals(other.so2)) {
			return false;
		}
		if (temp == null) {
			if (other.temp != null) {
				return false;
			}
		} else if (!temp.equals(other.temp)) {
			return false;
		}
		if (temp1 == null) {
			if (other.temp1 != null) {
				return false;
			}
		} else if (!temp1.equals(other.temp1)) {
			return false;
		}
		if (temp2 == null) {
			if (other.temp2 != null) {
				return false;
			}
		} else if (!temp2.equals(other.temp2)) {
			return false;
		}
		if (time == null) {
			if (other.time != null) {
				return false;
			}
		} else if (!time.equals(other.time)) {
			return false;
		}
		if (updatedTime != other.updatedTime) {
			return false;
		}
		if (w6Date1 == null) {
			if (other.w6Date1 != null) {
				return false;
			}
		} else if (!w6Date1.equals(other.w6Date1)) {
			return false;
		}
		if (w6Img == null) {
			if (other.w6Img != null) {
				return false;
			}
		} else if (!w6Img.equals(other.w6Img)) {
			return false;
		}
		if (w6Temp == null) {
			if (other.w6Temp != null) {
				return false;
			}
		} else if (!w6Temp.equals(other.w6Temp)) {
			return false;
		}
		if (w6Weather == null) {
			if (other.w6Weather != null) {
				return false;
			}
		} else if (!w6Weather.equals(other.w6Weather)) {
			return false;
		}
		if (w6WeatherNight == null) {
			if (other.w6WeatherNight != null) {
				return false;
			}
		} else if (!w6WeatherNight.equals(other.w6WeatherNight)) {
			return false;
		}
		if (w6Wind == null) {
			if (other.w6Wind != null) {
				return false;
			}
		} else if (!w6Wind.equals(other.w6Wind)) {
			return false;
		}
		if (wd == null) {
			if (other.wd != null) {
				return false;
			}
		} else if (!wd.equals(other.wd)) {
			return false;
		}
		if (weather == null) {
			if (other.weather != null) {
				return false;
			}
		} else if (!weather.equals(other.weather)) {
			return false;
		}
		if (ws == null) {
			if (other.ws != null) {
				return false;
			}
		} else if (!ws.equals(other.ws)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int i1 = 1;
		int i2 = (i1 * 31) + aqi;
		int i3 = i2 * 31 + (city == null ? 0 : city.hashCode());
		int i4 = i3 * 31 + (cityId == null ? 0 : cityId.hashCode());
		int i5 = i4 * 31 + (familyAccount == null ? 0 : familyAccount.hashCode());
		int i6 = i5 * 31 + (img == null ? 0 : img.hashCode());
		int i7 = (((((i6 * 31 + img1) * 31 + img2) * 31 + isCityCorrect) * 31 + (no2 == null ? 0
				: no2.hashCode())) * 31 + (pm10 == null ? 0 : pm10.hashCode())) * 31 + (pm25 == null ? 0
				: pm25.hashCode());
		int i8 = i7 * 31 + (ptime == null ? 0 : ptime.hashCode());
		int i9 = i8 * 31 + (sd == null ? 0 : sd.hashCode());
		int i10 = i9 * 31 + (so2 == null ? 0 : so2.hashCode());
		int i11 = i10 * 31 + (temp == null ? 0 : temp.hashCode());
		int i12 = i11 * 31 + (temp1 == null ? 0 : temp1.hashCode());
		int i13 = i12 * 31 + (temp2 == null ? 0 : temp2.hashCode());
		int i14 = i13 * 31 + (time == null ? 0 : time.hashCode());
		int i15 = i14 * 31 + ((int) (updatedTime ^ updatedTime >>> 32));
		int i16 = i15 * 31 + (w6Date1 == null ? 0 : w6Date1.hashCode());
		int i17 = i16 * 31 + (w6Img == null ? 0 : w6Img.hashCode());
		int i18 = i17 * 31 + (w6Temp == null ? 0 : w6Temp.hashCode());
		int i19 = i18 * 31 + (w6Weather == null ? 0 : w6Weather.hashCode());
		int i20 = i19 * 31 + (w6WeatherNight == null ? 0 : w6WeatherNight.hashCode());
		int i21 = i20 * 31 + (w6Wind == null ? 0 : w6Wind.hashCode());
		int i22 = i21 * 31 + (wd == null ? 0 : wd.hashCode());
		int i23 = i22 * 31 + (weather == null ? 0 : weather.hashCode());
		return i23 * 31 + (ws != null ? ws.hashCode() : 0);
	}

	@Override
	public final String toString() {
		StringBuilder log = new StringBuilder();
		log.append("Weather [familyAccount=").append(familyAccount);
		log.append(", cityid=").append(cityId);
		log.append(", city=").append(city);
		log.append(", weather=").append(weather);
		log.append(", temp=").append(temp);
		log.append(", temp1=").append(temp1);
		log.append(", temp2=").append(temp2);
		log.append(", img=").append(img);
		log.append(", img1=").append(img1);
		log.append(", img2=").append(img2);
		log.append(", wd=").append(wd);
		log.append(", ws=").append(ws);
		log.append(", sd=").append(sd);
		log.append(", aqi=").append(aqi);
		log.append(", pm25=").append(pm25);
		log.append(", pm10=").append(pm10);
		log.append(", so2=").append(so2);
		log.append(", no2=").append(no2);
		log.append(", time=").append(time);
		log.append(", ptime=").append(ptime);
		log.append(", updatedTime=").append(updatedTime);
		log.append(", isCityCorrect=").append(isCityCorrect);
		log.append(", w6Date1=").append(w6Date1);
		log.append(", w6Weather=").append(w6Weather);
		log.append(", w6WeatherNight=").append(w6WeatherNight);
		log.append(", w6Img=").append(w6Img);
		log.append(", w6Temp=").append(w6Temp);
		log.append(", w6Wind=").append(w6Wind);
		log.append("]");
		return log.toString();
	}
}
