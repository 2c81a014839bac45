/*
 * Plain data holder for one seat: ids, number, section, status and confirmation strings, each read
 * and written through its getter and setter with no checks. Field names keep snake_case, so
 * field-based JSON mapping such as Gson's default would use those exact spellings as keys.
 */
package com.obvotor.meetup.model;

public class Seat {
    private int id;
    private int entrance_id;
    private String number;
    private String section;
    /**
     * Availability and check-in status are kept as strings, not booleans, so callers compare text
     * values, and an unset field is null rather than false.
     */
    private String available;
    private String checked;
    private String confirm_code;
    private String check_in_url;

    public String getConfirm_code() {
        return confirm_code;
    }

    public void setConfirm_code(String confirm_code) {
        this.confirm_code = confirm_code;
    }

    public String getCheck_in_url() {
        return check_in_url;
    }

    public void setCheck_in_url(String check_in_url) {
        this.check_in_url = check_in_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEntrance_id() {
        return entrance_id;
    }

    public void setEntrance_id(int entrance_id) {
        this.entrance_id = entrance_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
