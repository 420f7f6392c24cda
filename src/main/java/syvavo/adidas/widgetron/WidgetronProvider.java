/*
 * Serves as the widget's provider entry point, which defers all work to WidgetronService. It also
 * holds the string keys the other classes share. The two click actions are the only actions
 * WidgetronService.isClickAction accepts. The extra keys carry settings in intents between the
 * configuration screen and the service. The preference keys match those the configuration screen
 * looks up in its preference XML.
 */
package syvavo.adidas.widgetron;

import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class WidgetronProvider extends BaseAppWidgetProvider {
	public static final String ACTION_WIDGETRON_LOGO_CLICK = "syvavo.adidas.widgetron.ACTION_WIDGETRON_LOGO_CLICK";
	public static final String ACTION_WIDGETRON_CLOCK_CLICK = "syvavo.adidas.widgetron.ACTION_WIDGETRON_CLOCK_CLICK";

	// extras identifiers
	public static final String EXTRA_WIDGETRON_TEAM = "widgetronTeam";
	public static final String EXTRA_WIDGETRON_24HOUR = "widgetron24Hour";
	public static final String EXTRA_WIDGETRON_USECELSIUS = "widgetronUseCelsius";
	public static final String EXTRA_WIDGETRON_LIGHTDISPLAYALLOWED = "widgetronLightDisplayAllowed";

	// preference key identifiers
	public static final String PREF_WIDGETRON_TEAM = "pref_widgetron_team";
	public static final String PREF_WIDGETRON_24HOUR = "pref_widgetron_24hour";
	public static final String PREF_WIDGETRON_USECELSIUS = "pref_widgetron_usecelsius";
	public static final String PREF_WIDGETRON_LIGHTDISPLAYALLOWED = "pref_widgetron_lightdisplayallowed";

	@Override
	protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() {
		return WidgetronService.class;
	}
}
