package ads.adapter.core.banner;

import com.pokkt.sdk.banners.PokktBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the banner views a banner load may fill; adapters place the loaded banner in the first.
 */
public class BannerContainer {
    private final List<PokktBannerView> banners = new ArrayList<>();

    public BannerContainer(PokktBannerView... banners) {
        this.banners.addAll(Arrays.asList(banners));
    }

    public List<PokktBannerView> getBanners() {
        return banners;
    }
}
