package api;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the upload server: the measurements taken from the photo and their z-scores.
 */
public class UploadResult {
    private boolean success;
    private String message;
    private double weight;
    private double waist;
    private double thigh;
    private double head;
    @SerializedName("z_weight")
    private double zWeight;
    @SerializedName("z_waist")
    private double zWaist;
    @SerializedName("z_thigh")
    private double zThigh;
    @SerializedName("z_head")
    private double zHead;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public double getWeight() {
        return weight;
    }

    public double getWaist() {
        return waist;
    }

    public double getThigh() {
        return thigh;
    }

    public double getHead() {
        return head;
    }

    public double getZWeight() {
        return zWeight;
    }

    public double getZWaist() {
        return zWaist;
    }

    public double getZThigh() {
        return zThigh;
    }

    public double getZHead() {
        return zHead;
    }
}
