// Stand-in for the host platform: runs an operation of an entity (from its "operations" metadata) on data entities.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.metadata.MetadataFiles;
import kd.bos.orm.DataStore;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class OperationServiceHelper {
    private static final List<String> STANDARD = List.of("save", "delete", "enable");

    private static JSONObject operation(String operateKey, String entityNumber) {
        JSONObject ops = MetadataFiles.get(entityNumber).getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(operateKey);
        if (op == null && STANDARD.contains(operateKey)) {
            // every entity has the standard operations, without plug-ins unless its metadata lists some
            op = new JSONObject();
        }
        if (op == null) {
            throw new IllegalArgumentException("no operation " + operateKey + " on " + entityNumber);
        }
        return op;
    }

    /** The type of the operation (save, delete, enable), by default its key. */
    public static String operationType(String operateKey, String entityNumber) {
        String type = operation(operateKey, entityNumber).getString("type");
        return type == null ? operateKey : type;
    }

    /**
     * Lets the operation's plug-ins add validators, runs them, then carries out the operation on the
     * data entities that got no error. The result holds every error and the keys of the entities done.
     */
    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] objs) {
        String type = operationType(operateKey, entityNumber);
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        JSONArray plugins = operation(operateKey, entityNumber).getJSONArray("plugins");
        for (String plugin : plugins == null ? List.<String>of() : plugins.toJavaList(String.class)) {
            AbstractOperationServicePlugIn plugIn = newPlugIn(plugin);
            plugIn.setOperationKey(operateKey);
            // In this stub only onAddValidators is raised on each plug-in, unlike the platform's
            // operation service, which also raises the plug-in's other events, such as
            // onPreparePropertys, beforeExecuteOperationTransaction and
            // afterExecuteOperationTransaction, around validation and the operation itself.
            plugIn.onAddValidators(args);
        }
        ExtendedDataEntity[] entities = new ExtendedDataEntity[objs.length];
        for (int i = 0; i < objs.length; i++) {
            entities[i] = new ExtendedDataEntity(objs[i]);
        }
        OperationResult result = new OperationResult();
        Map<DynamicObject, Boolean> failed = new IdentityHashMap<>();
        for (HRDataBaseValidator validator : args.getValidators()) {
            validator.initialize(entities, operateKey);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, String> error : validator.getErrors()) {
                DynamicObject obj = error.getKey().getDataEntity();
                failed.put(obj, Boolean.TRUE);
                result.addErrorInfo(new OperateInfo(obj.getPkValue(), error.getValue()));
            }
        }
        List<String> messages = new ArrayList<>();
        result.getAllErrorOrValidateInfo().forEach(info -> messages.add(info.getMessage()));
        result.setMessage(String.join("\n", messages));
        for (DynamicObject obj : objs) {
            if (!failed.containsKey(obj)) {
                perform(type, entityNumber, obj);
                result.getSuccessPkIds().add(obj.getPkValue());
            }
        }
        return result;
    }

    private static void perform(String type, String entityNumber, DynamicObject obj) {
        switch (type) {
            case "save":
                DataStore.get().save(obj);
                break;
            case "delete":
                DataStore.get().delete(EntityMetadataCache.getDataEntityType(entityNumber), obj.getPkValue());
                break;
            case "enable":
                obj.set("enable", "1");
                DataStore.get().save(obj);
                break;
            default:
                throw new IllegalArgumentException("unsupported operation type " + type);
        }
    }

    private static AbstractOperationServicePlugIn newPlugIn(String className) {
        try {
            return (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create operation plug-in " + className, e);
        }
    }
}
