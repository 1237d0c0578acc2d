package app.assets;

/**
 * One in-game ad container (FU, BANNER, HOARDING, COLLECTIBLE): its size and type, and the
 * campaign and files fetched for it.
 */
public class IgaAsset {
    public String igaContainerType;
    public int width;
    public int height;
    public int igaType;
    public String offerId = "";
    public String path = "";
    public String iconPath = "";
    public String clickUrl = "";
    public String primaryUrl = "";
    public String secondaryUrl = "";
    public String errorMessage = "";

    public static IgaAsset create(String igaContainerType, int width, int height, int igaType) {
        IgaAsset asset = new IgaAsset();
        asset.igaContainerType = igaContainerType;
        asset.width = width;
        asset.height = height;
        asset.igaType = igaType;
        return asset;
    }
}
