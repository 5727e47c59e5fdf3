-- Schema of the interni prenos module (MariaDB, InnoDB, utf8mb4): CREATE TABLE IF NOT EXISTS only.
-- PzEntityManager runs every statement when it first connects, so an empty database works.

CREATE TABLE IF NOT EXISTS Radnajedinica (
    oznRj VARCHAR(10) NOT NULL,
    oznOgranak VARCHAR(10) NOT NULL,
    naziv VARCHAR(100),
    punNaziv VARCHAR(200),
    gTip VARCHAR(5),
    pTip VARCHAR(5),
    nacinVodjenja VARCHAR(20),
    minusKolicine VARCHAR(20),
    PRIMARY KEY (oznRj, oznOgranak)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Pzuser (
    pzusername VARCHAR(50) NOT NULL PRIMARY KEY,
    ime VARCHAR(50),
    prezime VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Parameter (
    name VARCHAR(100) NOT NULL PRIMARY KEY,
    value VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Firma (
    id INT NOT NULL PRIMARY KEY,
    naziv VARCHAR(200),
    adresa VARCHAR(200),
    mesto VARCHAR(100),
    pib VARCHAR(20)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Tarifnagrupa (
    sfrTarGr VARCHAR(10) NOT NULL PRIMARY KEY,
    oznTarGr VARCHAR(10),
    stopa DOUBLE NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikal (
    sfrProizvod VARCHAR(20) NOT NULL PRIMARY KEY,
    naziv VARCHAR(200),
    jedMere VARCHAR(10),
    oznRobGr VARCHAR(20),
    standPak DOUBLE NOT NULL DEFAULT 0,
    dobSifra VARCHAR(50),
    cenaPlanska DOUBLE NOT NULL DEFAULT 0,
    proizvodjac VARCHAR(100),
    sfrProizvodjac VARCHAR(20),
    sfrTarGr VARCHAR(10)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Stanje (
    sfrProizvod VARCHAR(20) NOT NULL,
    oznRj VARCHAR(10) NOT NULL,
    oznOgranak VARCHAR(10) NOT NULL,
    kolicina DOUBLE NOT NULL DEFAULT 0,
    alocKolicina DOUBLE NOT NULL DEFAULT 0,
    prosNabCena DECIMAL(15,2) NOT NULL DEFAULT 0,
    prodCena DOUBLE NOT NULL DEFAULT 0,
    zadNabCena DOUBLE NOT NULL DEFAULT 0,
    kumUlaza DOUBLE NOT NULL DEFAULT 0,
    kumIzlaza DOUBLE NOT NULL DEFAULT 0,
    datZadUlaza DATE,
    datZadIzlaza DATE,
    PRIMARY KEY (sfrProizvod, oznRj, oznOgranak),
    KEY stanje_rj (oznRj, oznOgranak)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Interniracun (
    idDok INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tip VARCHAR(40),
    oznDokumenta VARCHAR(30),
    rbrDok INT NOT NULL DEFAULT 0,
    datum DATE,
    datArh DATE,
    arhiviran SMALLINT NOT NULL DEFAULT 0,
    proknjizen SMALLINT NOT NULL DEFAULT 0,
    storno INT NOT NULL DEFAULT 0,
    cvProdajna SMALLINT NOT NULL DEFAULT 0,
    procRabata DOUBLE NOT NULL DEFAULT 0,
    vredNaIzlazu DECIMAL(15,2) DEFAULT 0,
    vredNaUlazu DECIMAL(15,2) DEFAULT 0,
    pdvIznos DECIMAL(15,2) DEFAULT 0,
    cvProdajnaUkupno DECIMAL(15,2) DEFAULT 0,
    razlika DECIMAL(15,2) DEFAULT 0,
    rjIzlaz VARCHAR(200),
    rjUlaz VARCHAR(200),
    poruka TEXT,
    izlaznaRj VARCHAR(10),
    izlazniOgranak VARCHAR(10),
    ulaznaRj VARCHAR(10),
    ulazniOgranak VARCHAR(10),
    oznRj VARCHAR(10),
    oznOgranak VARCHAR(10),
    usernamekraj VARCHAR(50),
    KEY interniracun_tip (tip, arhiviran, datum),
    KEY interniracun_user (usernamekraj, arhiviran)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikalinterniracun (
    idDok INT NOT NULL,
    sfrProizvod VARCHAR(20) NOT NULL,
    rBroj INT NOT NULL,
    naziv VARCHAR(200),
    jm VARCHAR(10),
    kolicina DOUBLE NOT NULL DEFAULT 0,
    izlCena DOUBLE NOT NULL DEFAULT 0,
    ulCena DOUBLE NOT NULL DEFAULT 0,
    izlProdCena DECIMAL(15,2),
    izlProsNabCena DECIMAL(15,2),
    ulProdCena DECIMAL(15,2),
    ulProsNabCena DECIMAL(15,2),
    cvProdajnaIznos DOUBLE NOT NULL DEFAULT 0,
    procRabata DOUBLE NOT NULL DEFAULT 0,
    procMarze DOUBLE NOT NULL DEFAULT 0,
    PRIMARY KEY (idDok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TaksaInterniRacun (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    idDok INT NOT NULL,
    vrsta VARCHAR(10),
    tip VARCHAR(10),
    iznos DECIMAL(15,2),
    KEY taksa_dok (idDok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Opstidokument (
    idDok INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tip VARCHAR(40),
    oznDokumenta VARCHAR(30),
    rbrDok INT NOT NULL DEFAULT 0,
    datum DATE,
    datArh DATE,
    arhiviran SMALLINT NOT NULL DEFAULT 0,
    proknjizen SMALLINT NOT NULL DEFAULT 0,
    storno INT NOT NULL DEFAULT 0,
    procRabata DOUBLE NOT NULL DEFAULT 0,
    pdvIznos DECIMAL(15,2) DEFAULT 0,
    iznosBezPoreza DECIMAL(15,2) DEFAULT 0,
    iznosSaPorezom DECIMAL(15,2) DEFAULT 0,
    stornoIznos DECIMAL(15,2) DEFAULT 0,
    stornoIdDok INT,
    rjUlaz VARCHAR(200),
    poruka TEXT,
    oznRj VARCHAR(10),
    oznOgranak VARCHAR(10),
    usernamekraj VARCHAR(50),
    KEY opstidokument_tip (tip, arhiviran, datum),
    KEY opstidokument_user (usernamekraj, arhiviran)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikalopstidokument (
    idDok INT NOT NULL,
    sfrProizvod VARCHAR(20) NOT NULL,
    rBroj INT NOT NULL,
    naziv VARCHAR(200),
    jm VARCHAR(10),
    kolicina DOUBLE NOT NULL DEFAULT 0,
    cenaBezPoreza DOUBLE NOT NULL DEFAULT 0,
    cenaSaPorezom DOUBLE NOT NULL DEFAULT 0,
    nabCena DOUBLE NOT NULL DEFAULT 0,
    prodCena DECIMAL(15,2),
    prosNabCena DECIMAL(15,2),
    dobSifra VARCHAR(50),
    PRIMARY KEY (idDok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Nivelacija (
    idDok INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tip VARCHAR(40),
    oznDokumenta VARCHAR(30),
    rbrDok INT NOT NULL DEFAULT 0,
    datum DATE,
    arhiviran SMALLINT NOT NULL DEFAULT 0,
    oznRj VARCHAR(10),
    oznOgranak VARCHAR(10),
    usernamekraj VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikalnivelacija (
    idDok INT NOT NULL,
    sfrProizvod VARCHAR(20) NOT NULL,
    naziv VARCHAR(200),
    kolicina DOUBLE NOT NULL DEFAULT 0,
    cenaStara DOUBLE NOT NULL DEFAULT 0,
    cenaNova DOUBLE NOT NULL DEFAULT 0,
    PRIMARY KEY (idDok, sfrProizvod)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Lista (
    idLista INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    naslov VARCHAR(200)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikallista (
    idLista INT NOT NULL,
    rBroj INT NOT NULL,
    sfrProizvod VARCHAR(20),
    kolicina DOUBLE NOT NULL DEFAULT 0,
    PRIMARY KEY (idLista, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Dokument (
    idDok INT NOT NULL PRIMARY KEY,
    tip VARCHAR(40),
    datPrometa DATE,
    arhiviran SMALLINT NOT NULL DEFAULT 0,
    storno INT NOT NULL DEFAULT 0,
    oznRj VARCHAR(10),
    oznOgranak VARCHAR(10),
    KEY dokument_rj (oznRj, oznOgranak, datPrometa)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Artikaldokument (
    idDok INT NOT NULL,
    sfrProizvod VARCHAR(20) NOT NULL,
    rBroj INT NOT NULL,
    kolicina DOUBLE NOT NULL DEFAULT 0,
    cena DOUBLE NOT NULL DEFAULT 0,
    PRIMARY KEY (idDok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Brojacrj (
    oznRj VARCHAR(10) NOT NULL,
    oznOgranak VARCHAR(10) NOT NULL,
    tip VARCHAR(40) NOT NULL,
    brojac INT NOT NULL DEFAULT 0,
    PRIMARY KEY (oznRj, oznOgranak, tip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
