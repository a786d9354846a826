/*
 * Plug-in of the template list (form hies_diaetplconf_list): hands the list's rows over to
 * TemplateListDataProvider, which fills the scope, query-entity and import-type columns.
 */
package kd.hr.hies.formplugin;

import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class TemplateListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new TemplateListDataProvider());
    }
}
