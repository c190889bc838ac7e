package cn.com.jalrenia.issland.weather;

/**
 * One day of a forecast. weather is the condition name (for example "晴" or "小雨") that
 * WeatherUtil turns into an icon; temp is the text shown as is (for example "18~26℃").
 * city and reportTime are the same for every day of one answer.
 */
public class Weather {
    private String city;
    private String date;
    private String weather;
    private String temp;
    private String wind;
    private String reportTime;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
}
