/*
 * Builds and holds one instance of each shared service for the app. The constructor creates a
 * model database, location cache, preferences, geo-push storage and two API clients, then hands
 * combinations of them to each use case, repository and loader. Most of those consumers share the
 * same ModelDatabase, and several share the same PreferencesHelper. A hard-coded StatusInfo
 * carries the server settings passed to the API clients and many consumers. The getters return
 * these same objects for the life of the container, which App creates once in onCreate.
 */
package com.zalderia;

import android.content.Context;

import com.zalderia.helpers.NetworkTimeClock;
import com.zalderia.staff.api.RestApi;
import com.zalderia.staff.api.SessionApi;
import com.zalderia.staff.database.storage.GeoPushStorage;
import com.zalderia.staff.database.location.LocationCache;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.usecases.about.AboutUseCase;
import com.zalderia.usecases.card.CardUseCase;
import com.zalderia.usecases.card.FindOrCreateCardUC;
import com.zalderia.usecases.card.SettingsUseCase;
import com.zalderia.usecases.bankcard.BankCardManager;
import com.zalderia.usecases.cart.CartRepository;
import com.zalderia.usecases.config.ConfigLoader;
import com.zalderia.usecases.config.ServerConfig;
import com.zalderia.usecases.geopush.GeoPushUC;
import com.zalderia.usecases.history.OperationStorage;
import com.zalderia.usecases.news.NewsRepository;
import com.zalderia.usecases.place.PlaceUseCase;
import com.zalderia.usecases.referral.ReferralUseCase;
import com.zalderia.usecases.security.SecurityUseCase;
import com.evvanor.orm.ModelDatabase;

public class AppContainer {
    private ServerConfig serverUrlConfig;
    private PlaceUseCase placeUseCase;
    private BankCardManager bankCardManager;
    private CartRepository cartRepository;
    private NewsRepository newsRepository;
    private CardUseCase cardUseCase;
    private ConfigLoader configLoader;
    private FindOrCreateCardUC findOrCreateCardUC;
    private AboutUseCase aboutUseCase;
    private ReferralUseCase referralUseCase;
    private SecurityUseCase securityUseCase;
    private GeoPushUC geoPushUC;
    private SettingsUseCase settingsUseCase;
    private OperationStorage operationStorage;

    /**
     * Created before any use case, so one PreferencesHelper object is passed to every consumer
     * that takes preferences and is also returned by getPreferences.
     */
    private PreferencesHelper preferences;

    public AppContainer(Context context) {
        // A single ORM database opened under a fixed file name; this same object goes to every
        // consumer below that takes a ModelDatabase.
        ModelDatabase modelDatabase = new ModelDatabase(context, "com.zalderia.bmstest.db");

        LocationCache locationCache = new LocationCache(context);
        this.preferences = new PreferencesHelper(context);
        // This one GeoPushStorage is shared by PlaceUseCase, SecurityUseCase and GeoPushUC.
        GeoPushStorage geoPushStorage = new GeoPushStorage(context);

        // serverConfig is a field initializer declared further down; Java runs field initializers
        // before the constructor body regardless of their position, so it is already set here.
        RestApi restApi = new RestApi(context, serverConfig);
        SessionApi sessionApi = new SessionApi(context, serverConfig);

        this.serverUrlConfig = new ServerConfig(context, serverConfig, preferences);
        this.configLoader = new ConfigLoader(context, serverConfig, preferences);
        this.placeUseCase = new PlaceUseCase(context, locationCache, geoPushStorage, modelDatabase, serverConfig, preferences);
        this.bankCardManager = new BankCardManager(context, modelDatabase, serverConfig);
        this.cartRepository = new CartRepository(context, modelDatabase, serverConfig, preferences);
        this.newsRepository = new NewsRepository(context, modelDatabase, preferences);
        this.cardUseCase = new CardUseCase(context, modelDatabase, serverConfig, preferences);

        // FindOrCreateCardUC is the only consumer of the RestApi and SessionApi clients built
        // above.
        this.findOrCreateCardUC = new FindOrCreateCardUC(context, modelDatabase, restApi, sessionApi, preferences);
        this.settingsUseCase = new SettingsUseCase(modelDatabase);
        this.aboutUseCase = new AboutUseCase(context, modelDatabase, preferences);
        this.referralUseCase = new ReferralUseCase(preferences, modelDatabase);
        this.securityUseCase = new SecurityUseCase(geoPushStorage);
        this.geoPushUC = new GeoPushUC(context, modelDatabase, geoPushStorage, preferences);
        this.operationStorage = new OperationStorage(modelDatabase);
    }



    public PlaceUseCase getPlaceUseCase() {
        return placeUseCase;
    }

    public FindOrCreateCardUC getFindOrCreateCardUC(){return findOrCreateCardUC;}

    /**
     * Returns the hard-coded StatusInfo, not the ServerConfig built from it; App passes this
     * object to APIClient when creating API clients.
     */
    public StatusInfo getServerConfig() {
        return serverConfig;
    }

    public AboutUseCase getAboutUseCase() {
        return aboutUseCase;
    }

    public ReferralUseCase getReferralUseCase() {
        return referralUseCase;
    }

    public SecurityUseCase getSecurityUseCase(){
        return securityUseCase;
    }

    public GeoPushUC getGeoPushUC() {
        return geoPushUC;
    }

    public CartRepository getCartRepository() {
        return cartRepository;
    }

    public BankCardManager getBankCardManager() {
        return bankCardManager;
    }

    public CardUseCase getCardUseCase() {
        return cardUseCase;
    }

    public NewsRepository getNewsRepository() {
        return newsRepository;
    }

    public OperationStorage getOperationStorage() {
        return operationStorage;
    }

    /**
     * Initialized before the constructor body runs, so every use of serverConfig in the
     * constructor sees this object; changing these values changes what every consumer above
     * receives.
     */
    private StatusInfo serverConfig = new StatusInfo("https://203.0.113.10/part_mobile_8447/", 331, "com.zalderia.bmstest", "com.zalderia.privilege.testserverapp");

    public SettingsUseCase getSettingsUseCase() {
        return settingsUseCase;
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    /**
     * Created at field initialization and handed out unchanged; it takes nothing from the rest of
     * the container.
     */
    private NetworkTimeClock networkTimeClock = new NetworkTimeClock();

    public NetworkTimeClock getNetworkTimeClock() {
        return networkTimeClock;
    }

    public ConfigLoader getConfigLoader() {
        return configLoader;
    }
}
