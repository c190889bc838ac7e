package cn.com.jalrenia.issland.livescore;

/**
 * One match row scraped by LiveScoreService. Every field is the text as it appears on the list
 * page; link is the absolute address of the match page.
 */
public class LiveScoreEntry {
    private String association;
    private String time;
    private String status;
    private String homeTeam;
    private String guestTeam;
    private String score;
    private String link;

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The scraper fills no status, so this stays null and the status column shows nothing.
     */
    public String getStatus() {
        return status;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getGuestTeam() {
        return guestTeam;
    }

    public void setGuestTeam(String guestTeam) {
        this.guestTeam = guestTeam;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
