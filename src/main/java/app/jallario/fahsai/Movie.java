/*
 * Plain data holder for four text values (title, thumbnail, point, detail), filled either by the
 * four-argument constructor or by the setters after the empty constructor, and read back through
 * the matching getters; nothing is validated or converted.
 */
package app.jallario.fahsai;

public class Movie {
    private String gift_title;
    private String gift_thumbnail;
    private String gift_point;
    private String gift_detail;

    public Movie(){ //contructor for Movie class
    }

    /**
     * Arguments map by position to title, thumbnail, point and detail; point is kept as text, so a
     * caller that needs a number must parse it.
     */
    public Movie(String By_title,String By_thumbnail,String By_point, String By_detail){
        gift_title = By_title;
        gift_thumbnail = By_thumbnail;
        gift_point = By_point;
        gift_detail = By_detail;
    }

    public String get_gift_detail() {
        return gift_detail;
    }

    public String get_gift_point() {
        return gift_point;
    }

    public String get_gift_thumbnail() {
        return gift_thumbnail;
    }

    public String get_gift_title() {
        return gift_title;
    }


    public void set_gift_detail(String gift_detail) {
        this.gift_detail = gift_detail;
    }

    public void set_gift_point(String gift_point) {
        this.gift_point = gift_point;
    }

    public void set_gift_thumbnail(String gift_thumbnail) {
        this.gift_thumbnail = gift_thumbnail;
    }

    public void set_gift_title(String gift_title) {
        this.gift_title = gift_title;
    }
}
