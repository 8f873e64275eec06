package cn.dalbevia.marsroom.server.result.bean;

import java.util.List;

/**
 * One meeting room: name, picture, place, seats, price per half hour (point), site, facilities
 * and the half-hour slots of the asked date (open_time, 48 in order from 00:00).
 * selected marks the room chosen in a list and is neither read nor written as JSON.
 */
public class MeetingBean {

    private long id;
    private String name;
    private String thumb;
    private String location;
    private int seat_qty;
    private int point;
    private SiteBean site;
    private List<OpenTimeBean> open_time;
    private List<FacilitiesBean> facilities;
    private transient boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSeat_qty() {
        return seat_qty;
    }

    public void setSeat_qty(int seat_qty) {
        this.seat_qty = seat_qty;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public SiteBean getSite() {
        return site;
    }

    public void setSite(SiteBean site) {
        this.site = site;
    }

    public List<OpenTimeBean> getOpen_time() {
        return open_time;
    }

    public void setOpen_time(List<OpenTimeBean> open_time) {
        this.open_time = open_time;
    }

    public List<FacilitiesBean> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<FacilitiesBean> facilities) {
        this.facilities = facilities;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * One half-hour slot starting at hour:min; status 0 means free.
     */
    public static class OpenTimeBean {

        private int hour;
        private int min;
        private int status;

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One facility of the room, by name and icon URL.
     */
    public static class FacilitiesBean {

        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
