/*
 * Keeps a list of Entity records as one Gson JSON array under "entities" in the private
 * SharedPreferences file "bbox". Each record's key and value are encrypted through KeyStoreUtil.
 * Every method reads the whole array, changes it in memory and writes it back with apply, so the
 * stored array is the only shared state. Lookups compare the caller's plain key with each
 * decrypted key. Encryption failures surface as EncryptionException and decryption failures mostly
 * as DecryptionException, and both are thrown unchecked.
 */
package mz.co.bci.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mz.co.bci.exception.DecryptionException;
import mz.co.bci.exception.EncryptionException;
import mz.co.bci.jsonparser.Objects.Entity;

public class EntitiesFactor {

    private static final String ENTS = "entities";
    private Context context;
    private KeyStoreUtil keyStoreUtil;

    public EntitiesFactor(Context context) {
        this.context = context;
        keyStoreUtil = new KeyStoreUtil();
    }

    public void addEntity(Entity entity) {

        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        SharedPreferences.Editor editor = storage.edit();
        Gson gson = new Gson();
        String json = storage.getString(ENTS, "");
        List<Entity> entities = new ArrayList<>();

        try {
            // ency returns both fields encrypted, in a map under "key" and "value". The passed
            // entity is changed in place, so after this call it holds ciphertext. Existing keys
            // are not checked, so adding the same key twice stores two records.
            Map<String, String> encriptedValues = keyStoreUtil.ency(entity.getKey(), entity.getValue());
            entity.setKey(encriptedValues.get("key"));
            entity.setValue(encriptedValues.get("value"));
            if (!json.isEmpty()) {
                entities = gson.fromJson(json, type);
            }

            entities.add(entity);
            String entitiesJson = gson.toJson(entities, type);
            editor.putString(ENTS, entitiesJson);
            editor.apply();

        } catch (Exception e) {
            EncryptionException encryptionException = new EncryptionException(e.getMessage());

            throw encryptionException;
        }
    }

    public List<Entity> getEntities() {

        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        Gson gson = new Gson();
        List<Entity> entities = new ArrayList<>();

        String json = storage.getString(ENTS, "");
        // A failure to decrypt any one record aborts the whole read with DecryptionException. No
        // partial list is returned.
        try {
            if (!json.isEmpty()) {
                List<Entity> encEntities = gson.fromJson(json, type);

                for (Entity enent : encEntities) {
                    enent.setKey(keyStoreUtil.decrypt(enent.getKey()));
                    enent.setValue(keyStoreUtil.decrypt(enent.getValue()));

                    entities.add(enent);
                }
            }
        } catch (Exception e) {
            DecryptionException decryptException = new DecryptionException(e.getMessage());
            throw decryptException;
        }
        return entities;
    }

    public Entity getEntity(String key) {
        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        Gson gson = new Gson();
        Entity entity = null;

        String json = storage.getString(ENTS, "");

        if (!json.isEmpty()) {
            List<Entity> ents = gson.fromJson(json, type);
            try {
                // The loop does not stop at a match, so with duplicate keys the last record wins.
                // A matching record whose value decrypts to null is skipped. Any exception makes
                // the method return null instead of throwing.
                for (Entity enent : ents) {
                    String nkey = keyStoreUtil.decrypt(enent.getKey());
                    String nvalue = keyStoreUtil.decrypt(enent.getValue());
                    if (nkey != null && nkey.equals(key)) {
                        if (nvalue != null) {
                            enent.setKey(nkey);
                            enent.setValue(nvalue);
                            entity = enent;
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return entity;
    }

    public void updateState(String key, boolean state) {

        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        SharedPreferences.Editor editor = storage.edit();
        Gson gson = new Gson();

        String json = storage.getString(ENTS, "");

        if (!json.isEmpty()) {
            List<Entity> ents = gson.fromJson(json, type);

            try {
                if (!ents.isEmpty()) {
                    for (Entity enent : ents) {
                        String keys = keyStoreUtil.decrypt(enent.getKey());

                        // Every record whose decrypted key matches gets the new state, which is
                        // stored as is, without encryption. A key that decrypts to null makes
                        // equals throw, which ends up as DecryptionException.
                        if (keys.equals(key)) {
                            enent.setState(state);
                        }
                    }

                    String entities_json = gson.toJson(ents, type);
                    editor.putString(ENTS, entities_json);
                    editor.apply();
                }

            } catch (Exception e) {
                throw new DecryptionException(e.getMessage());
            }
        }
    }

    public void update(String key, String value) {

        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        SharedPreferences.Editor editor = storage.edit();
        Gson gson = new Gson();

        String json = storage.getString(ENTS, "");

        if (!json.isEmpty()) {
            List<Entity> ents = gson.fromJson(json, type);

            try {
                if (!ents.isEmpty()) {
                    for (Entity enent : ents) {
                        String keys = keyStoreUtil.decrypt(enent.getKey());

                        if (keys.equals(key)) {
                            // The key and value are both re-encrypted together, and the break
                            // limits the change to the first match. If ency returns null, that
                            // record is left unchanged and the search continues.
                            Map<String, String> encriptedValues = keyStoreUtil.ency(key, value);

                            if (encriptedValues != null) {
                                enent.setValue(encriptedValues.get("value"));
                                enent.setKey(encriptedValues.get("key"));
                                break;
                            }
                        }
                    }

                    // The list is written back even when no key matched, which leaves the stored
                    // records as they were.
                    String entities_json = gson.toJson(ents, type);
                    editor.putString(ENTS, entities_json);
                    editor.apply();
                }

            } catch (Exception e) {
                throw new EncryptionException(e.getMessage());
            }
        }
    }


    public void clear() {
        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();

        // This clears every entry in "bbox", not only the entities list.
        editor.clear();
        editor.apply();
    }

    /**
     * Rewrites the list in the order given by keys and keeps only entities whose key is listed.
     * For example, stored [A, B, C] with keys [C, A] becomes [C, A], and B is dropped. If no key
     * matches, storage is untouched. A key listed twice is stored twice.
     */
    public void reOderEntities(List<String> keys) {
        SharedPreferences storage = Objects.requireNonNull(context).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        boolean remove = false;
        List<Entity> entList = new ArrayList<>();

        for (String key : keys) {
            // Each exist call decrypts the whole list again. The entities it returns hold a plain
            // key and value.
            Entity entity = exist(key);
            if (entity != null) {
                remove = true;
                entList.add(entity);
            }
        }

        if (remove) {
            SharedPreferences.Editor editor = storage.edit();
            // apply updates the in-memory preferences at once, so the first addEntity below reads
            // an empty list and re-encrypts each plain entity in order. This also wipes anything
            // else kept in "bbox".
            editor.clear();
            editor.apply();
            for (Entity entity : entList) {
                addEntity(entity);
            }
        }

    }

    /**
     * Matches on the decrypted key through getEntities. With duplicate keys the last match is
     * returned, and null when nothing matches.
     */
    private Entity exist(String key) {
        Entity ent = null;
        List<Entity> ents = getEntities();
        for (Entity entity : ents) {
            if (entity.getKey().equals(key)) ent = entity;
        }
        return ent;

    }
}
